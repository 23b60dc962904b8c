package it.moko.ilnostrocomune.library;

/**
 * Receives a non-empty registration id from GCMRegister.
 */
public abstract class OnGCMIDAvailable 
{
	/* metodo al questo vengono affidate le funzionalita conseguenza al settaggio del gcmId del device */
	public abstract void execute(String regId);
}
