/*
 * Gathers shared static values: a notification ID, a timing value, YouTube-upload settings such as
 * a default keyword and key strings, upload status strings, and integer request codes.
 */
package it.moko.ilnostrocomune.classes;

public class Constants {

	public static final int 	NOTIFICATION_SUCCESS_ID 				= 3;
	public static final long 	ASYNC_RUN_TIME 							= 250;

	// YouTube constants and fields
	public static final long 	SLEEP_TIME 								= 7000;									// 7 seconds.
	/**
	 * 3 600 000 ms is 60 × 60 × 1000, the one hour given in the trailing comment; that span holds
	 * 514 whole SLEEP_TIME periods of 7000 ms.
	 */
	public static final long 	MAX_EXECUTION_TIME 						= 3600000;								// Total waiting time for the processing process = 1 hour.
	public static final String 	DEFAULT_KEYWORD 						= "Viviamo il Comune";
	public static final String 	ACCOUNT_KEY 							= "accountKey";
	public static final String 	YOUTUBE_ID 								= "youtubeID";
	/**
	 * The six status strings all differ, so each can be told apart from the others by string
	 * equality.
	 */
	public static final String 	REQUEST_VIDEO_UPLOAD_STARTED 			= "MOKOUploadStarted";
	public static final String 	REQUEST_VIDEO_UPLOAD_PROGRESS 			= "MOKOUploadProgress";
	public static final String 	REQUEST_VIDEO_UPLOAD_COMPLETE 			= "MOKOUploadComplete";
	public static final String 	REQUEST_VIDEO_UPLOAD_FAILED 			= "MOKOUploadFailed";
	public static final String 	REQUEST_VIDEO_UPLOAD_INITIALING 		= "MOKOUploadInitializing";
	public static final String 	REQUEST_VIDEO_PROCESS 					= "MOKOUploadWaitForProcess";
	/**
	 * The codes in use are 0, 2, 3, 4, 5 and 6, with 1 unused; a new code must avoid these values
	 * to stay distinct.
	 */
	public static final int 	REQUEST_GOOGLE_PLAY_SERVICES 			= 0;
	public static final int 	REQUEST_ACCOUNT_PICKER 					= 2;
	public static final int	 	REQUEST_AUTHORIZATION 					= 3;
	public static final int 	RESULT_VIDEO_SELECT_FROM_GALLERY 		= 4;
	public static final int 	RESULT_VIDEO_CAPTURE 					= 5;
	public static final int 	REQUEST_ACCOUNT_PICKER_AND_UPLOAD 		= 6;
	public static final boolean IGNORE_YOUTUBE_VALIDATION 				= true;

}
