/*
 * Loads category and name data from names.json in assets into static collections and serves it,
 * and keeps a favorites list as JSON in favor.json under the app path. LoadDataSet fills
 * nameCategoryList and nameMap and must run before the getters. Both collections are static and
 * only ever appended to, so a second call adds duplicate titles to the category list. Favorites
 * are read whole by getFavor, changed in memory, and written whole by setFavor.
 */
package com.welbelix.wangming;

import android.content.Context;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DataManager {
	public static FileHelper fileHelper = new FileHelper();
	public static JsonHelper jsonHelper = new JsonHelper();
	public static List<String> nameCategoryList = new ArrayList<String>();
	public static HashMap<String, List<String> > nameMap = new HashMap<String, List<String>>();
	public static int randomNameCount = 20;
	public static List<String> favorNames = new ArrayList<String>();
	
	public void LoadDataSet(Context context)
	{
		String nameJson = fileHelper.getFromAssets("names.json", context);
		// Each element is read as a map with a "title" string and an "all" array of names; a
		// repeated title overwrites its map entry but adds a second category row.
		List<Object> objList = (List<Object>) jsonHelper.toList(nameJson);
		
		for(int i = 0 ;  i < objList.size() ; ++i)
		{
			HashMap<String, Object> listitemMap = (HashMap<String, Object>) objList.get(i);
			ArrayList<String> nameArray =( ArrayList<String>) listitemMap.get("all");
			String title = (String) listitemMap.get("title");
			nameMap.put(title, nameArray);
			nameCategoryList.add(title);
		}
	}
	
	List<String> getNameCategoryList()
    {    
    	 return nameCategoryList;    
    }
	
	List<String> getNamesByTitle(String title)
    {    	

    	return nameMap.get(title);    
    }  
	
	/**
	 * Picks a random start index, bumps an odd one to even, then takes randomNameCount consecutive
	 * names, wrapping past the end. With 5 names and pos 3, pos becomes 4 and the picks are
	 * indices 4,0,1,2,3,4,…, so names repeat when a category has fewer than randomNameCount.
	 */
	List<String> getRandomNamesByTitle(String title)
    {    	
		Random random = new Random();
		List<String> name_all = getNamesByTitle(title);
    	List<String> nameList = new ArrayList<String>();
    	int pos = (int) Math.abs(random.nextInt()%name_all.size());
		if(pos %2 != 0)
			pos =pos + 1;
		for(int i = 0;i <randomNameCount;i++)
		{
			nameList.add(name_all.get(pos%name_all.size()));
			pos++;
		}
    	return nameList;    
    }  
	
	 /**
	  * Creates an empty favor.json on first use and returns an empty list; a file that parses to
	  * null also yields an empty list, and exceptions are swallowed.
	  */
	 public List<String> getFavor() {
	        File favorFile = new File(UIApplication.mAppPath + "favor.json");
	        List<String> FavorList = new ArrayList<String>();
	        
	        try {
	            if (!favorFile.exists()) {
	            	favorFile.createNewFile();
	                FavorList = new ArrayList<String>();
	            } else {
	                String jsonString = FileHelper.readFileAsString(favorFile.toString());
	                FavorList  = (List<String>) (JsonHelper.toList(jsonString));
	                if(FavorList == null)
	                	FavorList = new ArrayList<String>();
	            }
	        } catch (Exception e) {
	        	
	        }
	        return FavorList;
	 }


	 public void setFavor(List<String> FavorList) {
	        try {
	            String str = JsonHelper.toJSON(FavorList).toString();

	            FileHelper.writeFileAsString(UIApplication.mAppPath + "favor.json", str);
	        } catch (Exception e) {
	        }
	  }
	
	 /**
	  * Removes only the first entry equal to name, and rewrites the file even when nothing
	  * matched.
	  */
	 public void deleteFavor(String name) {
		 List<String> favorList = getFavor();
	    	for(int i = 0;i < favorList.size() ;i ++)
	    	{
	    		if(favorList.get(i).equals(name))
	    		{
	    			favorList.remove(i);
	    			break;
	    		}
	    	}

	    	setFavor(favorList);
	  }
		 
}
