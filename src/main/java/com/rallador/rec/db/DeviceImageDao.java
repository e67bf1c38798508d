/*
 * Queues image names per user in t_device_image for a later upload and removes each entry once its
 * upload finishes. addImage and addImage2 each insert a row with only one of the two name columns
 * set, stamped with the current time. getUnsynchList returns the user's queue oldest first.
 * finishSynchUp deletes one entry by its _id.
 */
package com.rallador.rec.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.rec.MApplication;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceImageDao {
	
	private PreferenceUtil ps;
	
	public DeviceImageDao() {
		ps = new PreferenceUtil(MApplication.getInstance().getApplicationContext());
	}

	public List<DeviceImage> getUnsynchList() {
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device_image WHERE username=? ORDER BY operation_time";
		Cursor c = db.query(sql, new String[] {ps.getUsername() });
		List<DeviceImage> list = new ArrayList<DeviceImage>();
		
		// Every row is read, oldest first, so the list holds all pending entries.
		while(c.moveToNext()){
			DeviceImage e = new DeviceImage();
			e.setId(c.getInt(c.getColumnIndex("_id")));
			e.setImageName(c.getString(c.getColumnIndex("image_name")));
			e.setImageName2(c.getString(c.getColumnIndex("image_name2")));
			e.setOperationTime(c.getLong(c.getColumnIndex("operation_time")));
			list.add(e);
		}
		
		c.close();
		return list;
	}
	
	public void addImage(DeviceImage item) {
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("image_name", item.getImageName());
		cv.put("operation_time", System.currentTimeMillis());
		DBHelper.getInstance().insert("t_device_image", cv);
	}
	
	public void addImage2(DeviceImage item) {
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("image_name2", item.getImageName2());
		cv.put("operation_time", System.currentTimeMillis());
		DBHelper.getInstance().insert("t_device_image", cv);
	}
	
	/**
	 * Deletes by _id alone, without the username filter the other methods use.
	 */
	public void finishSynchUp(int imageId) {
		DBHelper db = DBHelper.getInstance();
		db.delete("t_device_image", "_id=?", new String[] { imageId + "" });
	}
}
