/*
 * Stores push messages per device in t_push_record, found either by _id or by device mac plus
 * position. The table has no username column, unlike the device tables, so every user of the app
 * sees the same records. New records start unread. markPushRecordRead sets is_read to 1, and
 * updatePushRecord with isPush true sets it back to 0 along with a new cmd and push_id. Lists come
 * back newest first by push_time.
 */
package com.rallador.rec.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;

import java.util.ArrayList;
import java.util.List;

public class PushRecordDao {
	
	/**
	 * Copies every column of the current cursor row, so callers must select all columns.
	 */
	private PushRecord fill(Cursor c) {
		PushRecord p=new PushRecord();
		p.setId(c.getInt(c.getColumnIndex("_id")));
		p.setPushId(c.getInt(c.getColumnIndex("push_id")));
		p.setMac(c.getString(c.getColumnIndex("mac")));
		p.setPosition(c.getInt(c.getColumnIndex("position")));
		p.setCmd(c.getInt(c.getColumnIndex("cmd")));
		p.setPushContent(c.getString(c.getColumnIndex("push_content")));
		p.setIsRead(c.getInt(c.getColumnIndex("is_read")));
		p.setPushTime(c.getLong(c.getColumnIndex("push_time")));
		return p;
	}
	
	public PushRecord getPushRecord(int id){
		DBHelper db=DBHelper.getInstance();
		String sql="SELECT * FROM t_push_record WHERE _id="+id;
		Cursor c=db.query(sql, null);
		PushRecord push=null;
		if(c.moveToFirst()){
			push=fill(c);
		}
		c.close();
		return push;
	}
	
	/**
	 * Matches one exact push_time. If several rows match, only the first is returned; if none
	 * match, null is returned.
	 */
	public PushRecord getPushRecord(String mac,int position,long time){
		DBHelper db=DBHelper.getInstance();
		// position and time are numbers written straight into the SQL text, while mac is bound as
		// an argument.
		String sql="SELECT * FROM t_push_record WHERE mac=? AND position="+position+" AND push_time="+time;
		Cursor c=db.query(sql, new String[]{mac});
		PushRecord push=null;
		if(c.moveToFirst()){
			push=fill(c);
		}
		c.close();
		return push;
	}
	
	/**
	 * Returns all records for one position of the device, read or not, newest first.
	 */
	public List<PushRecord> getPushList(String mac,int position){
		DBHelper db=DBHelper.getInstance();
		String sql="SELECT * FROM t_push_record WHERE  mac=? AND position="+position+" ORDER BY push_time DESC";
		List<PushRecord> list=new ArrayList<PushRecord>();
		Cursor c=db.query(sql, new String[]{mac});
		while(c.moveToNext()){
			PushRecord p=fill(c);
			list.add(p);
		}
		c.close();
		return list;
	}
	
	public List<PushRecord> getUnReadPushList(String mac,int position){
		DBHelper db=DBHelper.getInstance();
		String sql="SELECT * FROM t_push_record WHERE  mac=? AND position="+position+" AND is_read=0 ORDER BY push_time DESC";
		List<PushRecord> list=new ArrayList<PushRecord>();
		Cursor c=db.query(sql, new String[]{mac});
		while(c.moveToNext()){
			PushRecord p=fill(c);
			list.add(p);
		}
		c.close();
		return list;
	}
	
	/**
	 * Covers every position of the device.
	 */
	public List<PushRecord> getUnReadPushList(String mac){
		DBHelper db=DBHelper.getInstance();
		String sql="SELECT * FROM t_push_record WHERE  mac=?  AND is_read=0 ORDER BY push_time DESC";
		List<PushRecord> list=new ArrayList<PushRecord>();
		Cursor c=db.query(sql, new String[]{mac});
		while(c.moveToNext()){
			PushRecord p=fill(c);
			list.add(p);
		}
		c.close();
		return list;
	}
	
	/**
	 * Returns unread records across all devices.
	 */
	public List<PushRecord> getUnReadPushList(){
		DBHelper db=DBHelper.getInstance();
		String sql="SELECT * FROM t_push_record WHERE is_read=0 ORDER BY push_time DESC";
		List<PushRecord> list=new ArrayList<PushRecord>();
		Cursor c=db.query(sql, null);
		while(c.moveToNext()){
			PushRecord p=fill(c);
			list.add(p);
		}
		c.close();
		return list;
	}

	public void markPushRecordRead(int recordId) {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		db.update("t_push_record", cv, "_id=?",new String[]{recordId + ""});
	}
	
	public void addPushRecord(PushRecord push) {
		ContentValues cv = new ContentValues();
		cv.put("mac", push.getMac());
		cv.put("push_id", push.getPushId());
		cv.put("position", push.getPosition());
		cv.put("cmd", push.getCmd());
		cv.put("push_content", push.getPushContent());
		cv.put("push_time", push.getPushTime());
		cv.put("is_read", 0);
		DBHelper.getInstance().insert("t_push_record", cv);
	}
	
	/**
	 * With isPush true, an existing record, matched by push.getId(), becomes unread again and
	 * carries the new command and push id.
	 */
	public void updatePushRecord(PushRecord push,boolean isPush) {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		if(isPush){
			cv.put("is_read", 0);
			cv.put("cmd", push.getCmd());
			cv.put("push_id",push.getPushId());
		}
		db.update("t_push_record", cv, "_id=?", new String[]{push.getId() + ""});
	}
	
	public void deletePushRecord(int recordId){
		DBHelper db = DBHelper.getInstance();
		db.delete("t_push_record", "_id=?", new String[]{recordId + ""});
	}
	
	/**
	 * Removes the records for one position of the device.
	 */
	public void deletePushRecord(String mac,int position) {
		DBHelper db = DBHelper.getInstance();
		db.delete("t_push_record", "mac=? AND position = "+position, new String[]{mac});
	}
	
	/**
	 * Removes every record for the device's mac, across all positions.
	 */
	public void deletePushRecord(Device d) {
		DBHelper db = DBHelper.getInstance();
		db.delete("t_push_record", "mac=?", new String[]{d.getMacAddr()});
	}
	
	/**
	 * Deletes one device at a time without a transaction, so a failure partway leaves the earlier
	 * deletions in place.
	 */
	public void deletedPushList(List<Device> list){
		DBHelper db = DBHelper.getInstance();
		for(Device d:list){
			db.delete("t_push_record", "mac=?", new String[]{d.getMacAddr()});
		}
	}
}
