/*
 * Builds a column collage of images on a background AsyncTask and shows it in an ImageView. If the
 * app cache directory already holds a file named by the md5 of cachename, that file is decoded and
 * reused. Otherwise images found in the Universal Image Loader disk cache are shuffled by
 * Randomize, drawn into columns, optionally blurred and saved under that name as PNG.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class AlbumArtCollage {
	
	/**
	 * Returns at once. The view later receives null when context is null, width or height is 0,
	 * the list is empty, or no listed file is in the disk cache.
	 */
	public static void combineImages(final String[] imgFiles, final Context context, final ImageView imageView, final int width, final int height, final int columns, final Boolean blur, final String cachename) throws IOException {
		
		class DoWork extends AsyncTask<String, Void, Bitmap> {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap combined = null;
				if (context != null && width!=0 && height!=0) {
		    		
					// A saved collage is reused by any later call with the same cachename,
					// whatever its size, columns or blur.
					String hashed = md5(cachename);
					File outFile = new File(context.getCacheDir() + "/" + hashed);
					if (outFile.exists()){
						//use cache
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						combined = BitmapFactory.decodeFile(outFile.getPath(), options);
					} else {
		    		
			    		//create new
						int colTotal[] = new int[columns]; // the sum of heights of images in a column
						// The integer division happens before the float conversion. Width 1000
						// over 3 columns gives 333.0, leaving 1 pixel unused on the right, and
						// columns 0 throws ArithmeticException.
						float colWidth = width / columns;
						int curCol = 0;
						int lowestYInCol = 0;
						Random rand = new Random();
						Canvas comboImage;
					
						combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						comboImage = new Canvas(combined);
	
						if (imgFiles.length == 0){
							return null;
						} 

						// Ends once every column reaches height.
						while (lowestYInCol < height) {
							boolean inCache = false;
							// A fresh shuffle is taken on each pass, so images repeat in new
							// orders until the outer loop ends.
							for (String imgName : Randomize(imgFiles)) {
								int randHeight = rand.nextInt(4) + 1;
								File image = DiskCacheUtils.findInCache(imgName, ImageLoader.getInstance().getDiskCache());

								// only images already in the disk cache are used
								if (image != null){
									inCache = true;

									// if current column height is bigger than
									// combined height try another column
									if (colTotal[curCol] > height) {
										if (++curCol >= columns) {
											curCol = 0;
										}
										continue;
									}
										
									Bitmap bitmap;
									BitmapFactory.Options options = new BitmapFactory.Options();
			
									options.inPreferredConfig = Bitmap.Config.ARGB_8888;
									String imagePath = image.getPath();
									bitmap = BitmapFactory.decodeFile(imagePath, options);
									
									//maintain aspect ratio
									int scaledHeight = (int) (colWidth / bitmap.getWidth() * bitmap.getHeight());
									Rect dst = new Rect((int) (curCol * colWidth), colTotal[curCol], (int) (curCol * colWidth) + ((int) colWidth) - 1, (colTotal[curCol]) + scaledHeight - 1);
									
									comboImage.drawBitmap(bitmap, null, dst, null); // add image to collage
			
		                            //add to total sum of column height
									colTotal[curCol] += scaledHeight;
									
									
								      // Wraps to column 0 after the last column. The minimum over
								      // colTotal found below drives the outer while.
								      if (++curCol >= columns) {
								    	  curCol = 0;
								      }
								      
								      lowestYInCol = colTotal[0];
									  for (int col : colTotal){
										  if (col < lowestYInCol){
											  lowestYInCol = col;
										  }
									  }
								} //end if
							}

							// None of the files is in the disk cache yet: nothing is drawn or
							// cached, as for an empty list.
							if (!inCache) {
								return null;
							}
						}
						// blur is a Boolean that gets unboxed here, so passing null throws
						// NullPointerException in the background task.
						if (blur){
							//apply blur after collage is created
							combined = ImageUtils.drawableToBitmap(ImageUtils.createBlurredImageFromBitmap(combined, context, 6));
						}
	
						// Saving is best effort: a write failure is logged, the collage is still
						// returned, and it is rebuilt on the next call.
						try {
							OutputStream os = new FileOutputStream(outFile);
							combined.compress(Bitmap.CompressFormat.PNG, 100, os);
							os.close();
						} catch (IOException e) {
							Log.e("combineImages", "problem combining images", e);
						}
					}
			
				} 
				return combined;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				imageView.setImageBitmap(result);
			}
		}
		
		new DoWork().execute();
	}

    /**
     * Hex-encodes the MD5 of the default-charset bytes of s without zero padding, so byte 0x0a
     * adds "a" and digests can be shorter than 32 characters. Returns an empty string if MD5 is
     * unavailable.
     */
    public static String md5(String s) {
        String digest = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] messageDigest = m.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
            	int intVal = messageDigest[i] & 0xff;
            	hexString.append(Integer.toHexString(intVal));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

	
    /**
     * Returns a shuffled copy and leaves arr unchanged. Each index swaps with a position drawn
     * from the whole array, and an empty array comes back empty.
     */
    public static String[] Randomize(String[] arr){
    	String[] sourceArray = new String[arr.length];
    	System.arraycopy(arr, 0, sourceArray, 0, arr.length);
        
    	Random rgen = new Random();
	 
        for (int i = 0; i < sourceArray.length; i++) {
            int randPos = rgen.nextInt(sourceArray.length);
 
            String tmp = sourceArray[i];
            sourceArray[i] = sourceArray[randPos];
            sourceArray[randPos] = tmp;
        }
        return sourceArray;
    }
}
