/*
 * Launches image activities for a host Activity and tracks one shared photo name, a millisecond
 * timestamp string that selects the cache file path. pickImage and capturePhoto each refresh that
 * name before launching, while cropImage reuses whatever name is current, so a crop that follows
 * capturePhoto writes to the same cache path the camera used. Results return to the host's
 * onActivityResult with request codes 7 for the gallery pick, 6 for the camera and 8 for the crop.
 */
package com.gardatra.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.gardatra.cropimage.CropImage;

import java.io.File;

public class ImagePicker
{
	private Activity activity;
	
	/**
	 * Set by pickImage, capturePhoto or setPhotoName, and read by cropImage to build its output
	 * path.
	 */
	private String photoName = "";
	
	public ImagePicker(Activity activity) 
	{
		this.activity = activity;
	}
	
	public void pickImage()
	{		
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
    	photoName = System.currentTimeMillis() + "";
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        activity.startActivityForResult(getImage, 7);
	}
	
	public void capturePhoto() 
	{
		Intent takePhoto = new Intent("android.media.action.IMAGE_CAPTURE");
    	photoName = System.currentTimeMillis() + "";

    	// With EXTRA_OUTPUT set, the camera app saves the full image to this file instead of
    	// returning a thumbnail in the result Intent.
    	takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppHelper.toImageCachePath(photoName))));

    	activity.startActivityForResult(takePhoto, 6);
	}
	
	public void cropImage(Uri uri, int targetWidth, int targetHeight, int x, int y)
	{
		Intent intent = new Intent(activity, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        // outputX outputY 是裁剪图片宽高
        
        intent.putExtra("outputX", targetWidth);
        intent.putExtra("outputY", targetHeight);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppHelper.toImageCachePath(photoName))));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 8);
	}
	
	public String getPhotoName()
	{
		return photoName;
	}
	
	public void setPhotoName(String photoName)
	{
		this.photoName = photoName;
	}
}
