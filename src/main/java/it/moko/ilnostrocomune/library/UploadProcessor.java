package it.moko.ilnostrocomune.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import it.moko.ilnostrocomune.classes.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads one video to YouTube as unlisted and reports progress through broadcast intents.
 */
public class UploadProcessor
{

	String videoTitle;
	String videoDescription;
	String videoKeyword;
	
	/* ritorno l'id della risorsa nel caso di esito positivo */
    String videoId = null;
    
    /* formato video */
	private String VIDEO_FILE_FORMAT = "video/*";
	private final String SUCCEEDED = "succeeded";

	public UploadProcessor(String videoTitle, String videoDescription, String videoKeyword)
	{
    	/* definisco il set di variabili necessario per la definizione del video*/
    	this.videoTitle = videoTitle;
    	this.videoDescription = videoDescription;
    	this.videoKeyword = videoKeyword;
	}
	
	
	/**
	 * Returns the new video id, or the videoId field unchanged when the upload throws. In that
	 * case a MOKOUploadFailed broadcast is also sent.
	 */
	public String upload(YouTube youtube, InputStream fileInputStream, long fileSize, Uri mFileUri, String path, Context context)
	{
	    try 
		{
		  	/* carico il video sullo spazio google */
	        InputStreamContent mediaContent = new InputStreamContent(VIDEO_FILE_FORMAT, new BufferedInputStream(fileInputStream));
	        // A known length lets the uploader compute getProgress for the percentage broadcasts.
	        mediaContent.setLength(fileSize);

	        // Setta i parametri per l'upload video.
	         Video videoObjectDefiningMetadata = new Video();
	         VideoStatus status = new VideoStatus();
	         VideoSnippet snippet = new VideoSnippet();

	         /* imposto il video come non in elenco */
	         status.setPrivacyStatus("unlisted");
	         snippet.setTitle(videoTitle);
	         snippet.setDescription(videoDescription);
	         snippet.setTags(Arrays.asList(new String[] {Constants.DEFAULT_KEYWORD, videoKeyword}));

	         // Set 'em
	         videoObjectDefiningMetadata.setStatus(status);
	         videoObjectDefiningMetadata.setSnippet(snippet);
	        
	         // Setta i vari parametri necessari
	         YouTube.Videos.Insert videoInsert = youtube.videos().insert("snippet,statistics,status", videoObjectDefiningMetadata, mediaContent);
	         MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
	             
	         // Indicate whether direct media upload is enabled.
	         // If value is "True", direct media upload is enabled and chunking is not.
	         // If value is "False", chunking is enabled and chunk size can also be set
	         
	         /* caricamento a blocchi da 256 KB */
	         uploader.setChunkSize(1024*256);
	         // False selects the resumable chunked upload, so progressChanged fires once per
	         // chunk.
	         uploader.setDirectUploadEnabled(false);
	         MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener()
	         {
	             public void progressChanged(MediaHttpUploader uploader) throws IOException
	             {
	            	 /* segnalazione percentuale di caricamento */
		        	  Intent notifyProgressStatus = new Intent();
	                 switch (uploader.getUploadState())
	                 {
	                 case INITIATION_STARTED:
	                	 notifyProgressStatus.setAction(Constants.REQUEST_VIDEO_UPLOAD_INITIALING);
	                     break;
	                 case INITIATION_COMPLETE:
	                	 notifyProgressStatus.setAction(Constants.REQUEST_VIDEO_UPLOAD_STARTED);
	                	 break;
	                 case MEDIA_IN_PROGRESS:
	                	 /* segnalo l'andamento in percentuale */
	                	 notifyProgressStatus.setAction(Constants.REQUEST_VIDEO_UPLOAD_PROGRESS);
	                	 /* percentuale passata come int */
	                	 notifyProgressStatus.putExtra("percentage", (int) (uploader.getProgress() * 100));
	                     break;
	                 default:
	                 	break;
	                 }
	            	 
	            	 /* notifico il progresso */
	            	 context.sendBroadcast(notifyProgressStatus);
	            	 
	             }
	         };
	         uploader.setProgressListener(progressListener);

	         // Call the API
	         Video returnedVideo = videoInsert.execute();
	         
	         videoId = returnedVideo.getId();
	      }
	      catch (Exception e)
	      {
	        /* notifico un problema durante l'upload */
	        Intent notifyProgressStatus = new Intent();
	       	notifyProgressStatus.setAction(Constants.REQUEST_VIDEO_UPLOAD_FAILED);
	       	context.sendBroadcast(notifyProgressStatus);
	      }
	   
	    return videoId;
	}
	

	/**
	 * True only when exactly one video matches and its processing status is "succeeded". Any other
	 * status or an I/O error gives false.
	 */
	public boolean checkIfProcessed(String videoId, YouTube youtube)
	{
	    try
	    {
	        YouTube.Videos.List list = youtube.videos().list("processingDetails");
	        list.setId(videoId);
	        VideoListResponse listResponse = list.execute();

	        List<Video> videos = listResponse.getItems();
	        if (videos.size() != 1)
	        {
	            return false;
	        }
	        Video video = videos.get(0);
	        if (video.getProcessingDetails().getProcessingStatus().equals(SUCCEEDED))
	        {
	            return true;
	        }

	    }
	    catch (IOException e)
	    {
	        return false;
	    }

	    return false;
	}
}
