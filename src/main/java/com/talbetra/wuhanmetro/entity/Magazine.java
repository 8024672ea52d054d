/*
 * Holds one magazine entry parsed from a JSON array. Gson fills ID, imageURL and linkURL by field
 * name, and any parse failure returns null.
 */
package com.talbetra.wuhanmetro.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Magazine {
public int ID;
public String imageURL;
public String linkURL;

public static ArrayList<Magazine> getMagazineObjs(String response)
{
	try {
		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.create();
		return g.fromJson(response, new TypeToken<ArrayList<Magazine>>() {
		}.getType());
	} catch (Exception e) {
		return null;
	}

}

}
