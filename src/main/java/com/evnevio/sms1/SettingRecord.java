/*
 * Base for one setting row. It holds an id and string and drawable resource ids, resolves text and
 * bitmap from Resources on each call, and leaves the tap action to subclasses.
 */
package com.evnevio.sms1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class SettingRecord{
	private int id;
    private int descId;
    
    
    private int imageId;
    
    public SettingRecord(int id,int imageId,int descId){
    	this.id = id;
    	this.imageId = imageId;
    	this.descId = descId;
    }
    
    public int getId() {
        return id;
    }
    
    public int getDescId() {
        return descId;
    }
    
    public String getDesc(Resources res) {
        return res.getString(descId);
    }
    
    public Bitmap getImgBitmap(Resources res) {
        return BitmapFactory.decodeResource(res,imageId);
    }
    
    abstract public void func(Resources res);
    
}
