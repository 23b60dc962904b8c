package it.moko.ilnostrocomune.classes;

import com.google.api.services.youtube.YouTubeScopes;

public class Auth {

	/**
	 * The OAuth scopes the video upload asks for.
	 */
	public static final String[] SCOPES = { YouTubeScopes.YOUTUBE_UPLOAD };
}
