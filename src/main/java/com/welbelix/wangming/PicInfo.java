/*
 * Holds one picture's original and thumbnail URLs. ImageActivity shows and exports origURL.
 */
package com.welbelix.wangming;

public class PicInfo {

	public String	origURL;
	public String 	thumbURL;
	
}
