/*
 * Reads text from the app's bundled assets or from its private internal storage, and writes
 * strings into that storage. Both readers join lines with no separator and turn
 * FileNotFoundException or IOException into a plain Exception with the same message. save reports
 * failure by returning false instead of throwing.
 */
package it.moko.ilnostrocomune.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileManager
{
	Context classContext;
	
	public FileManager(Context currentContext)
	{
		classContext = currentContext;
	}
	
	/**
	 * Reads a bundled asset, decoded as UTF-8; FILENAME is a path relative to the assets root.
	 */
	public String leggi(String FILENAME) throws Exception{

		StringBuffer inputBuffer = new StringBuffer();
		boolean processCheck = true;
		
		try {
			final InputStream handle = classContext.getAssets().open(FILENAME);
			InputStreamReader streamReader = new InputStreamReader(handle, "UTF-8");
			BufferedReader bufferReader = new BufferedReader(streamReader);
			
			String block;

			do {
				block = bufferReader.readLine();
				if (block != null) {
					// Line terminators are dropped, so a multi-line file comes back as one line.
					inputBuffer.append(block);
				}

			} while (block != null);    
			
			streamReader.close();
		} catch (FileNotFoundException e) {
			processCheck = false;
		} catch (IOException e) {
			processCheck = false;
		}

		if(processCheck != true){
			throw new Exception("lettura file fallita");
		}
		
		return inputBuffer.toString();

	}
	
	/**
	 * MODE_PRIVATE replaces any existing file of that name. Any exception, including one from null
	 * data, makes the result false.
	 */
	public boolean save(String FILENAME, String data){
		
		boolean result = true;
		
		try {
			
			/* apro l'handle in scrittura, chiuso anche se la scrittura fallisce */
			final FileOutputStream handle = classContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				// getBytes uses the platform default charset, which matches the default-charset
				// decoding in read, not the UTF-8 used by leggi.
				handle.write(data.getBytes());
			} finally {
				handle.close();
			}
			
		} catch (Exception e) {
			result = false;
		}
		
		return result;
		
	}
	
	/**
	 * Reads a file from the private directory that save writes to, so it returns what save stored,
	 * minus line breaks.
	 */
	public String read(String FILENAME) throws Exception{

		StringBuffer inputBuffer = new StringBuffer();
		boolean processCheck = true;
		
		try {
			final FileInputStream handle = classContext.openFileInput(FILENAME);
			InputStreamReader streamReader = new InputStreamReader(handle);
			BufferedReader bufferReader = new BufferedReader(streamReader);
			
			String block;

			do {
				block = bufferReader.readLine();
				if (block != null) {
					inputBuffer.append(block);
				}

			} while (block != null);    
			
			streamReader.close();
		} catch (FileNotFoundException e) {
			processCheck = false;
		} catch (IOException e) {
			processCheck = false;
		}

		if(processCheck != true){
			throw new Exception("lettura file fallita");
		}
		
		return inputBuffer.toString();

	}
}
