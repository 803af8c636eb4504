/*
 * Callback that reports whether a download succeeded, along with an integer tag.
 */
package com.qualalia.controller;

public interface DownloadListener 
{
	void onDownloadFinished(boolean isSuccessful,int tag);
  
}
