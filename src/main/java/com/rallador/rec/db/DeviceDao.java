/*
 * Stores each user's devices in t_device_info and tracks which rows still need syncing with a
 * server. Every query and write is limited to the username from PreferenceUtil and is usually
 * keyed by mac. Local edits set is_synch to 0, with operation_type 1 for add, 2 for update and 3
 * for delete. Deletions are soft: they set is_deleted, so getValidList hides those rows. After an
 * upload, synchUpSuccess removes rows with operation 3 and marks the others synced.
 * DBHelper.newInstance must have run before any method is called.
 */
package com.rallador.rec.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.rec.MApplication;
import com.rallador.rec.entity.Device;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

	/**
	 * Values for is_synch: 0 means waiting to be uploaded, 1 means synced.
	 */
	private final int UNSYNCH = 0;
	private final int SYNCHED = 1;
	/**
	 * Values for is_deleted. Rows set to 1 stay in the table until sync removes them.
	 */
	private final int UNDELETE = 0;
	private final int DELETED = 1;

	/**
	 * Supplies the current username that limits every row this class reads or writes.
	 */
	private PreferenceUtil ps;

	public DeviceDao() {
		ps = new PreferenceUtil(MApplication.getInstance().getApplicationContext());
	}

	/**
	 * Despite the name, this updates an existing row rather than inserting one. It rewrites the
	 * fields with operation_type 1, keeps the stored order_number, and does nothing if the user
	 * has no row for the mac.
	 */
	public void addExsitDevice(Device device) {
		updateDeviceMsg(device, 1);
	}

	/**
	 * When isNewSearchDevice is true, the device is placed after all others in order and marked
	 * unsynced. When it is false, the device keeps its own order number and is marked synced.
	 */
	public void addDevice(Device device, boolean isNewSearchDevice) {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", device.getMacAddr());
		cv.put("ip", device.getIp());
		cv.put("name", device.getDeviceName());
		cv.put("global_name", device.getGlobalName());
		cv.put("name2", device.getDeviceName2());
		cv.put("image_name", device.getImageName());
		cv.put("image_name2", device.getImageName2());

		cv.put("device_type", device.getDeviceType());
		cv.put("child_type", device.getChildType());
		cv.put("auth_code", device.getAuthCode());
		cv.put("company_code", device.getCompanyCode());

		cv.put("longtitude", device.getLongtitude());
		cv.put("latitude", device.getLatitude());

		if (isNewSearchDevice) {
			int orderNumber = 0;
			// max is taken over all users' rows, not just the current user's. With orders 0, 3 and
			// 5 stored, the new device gets 6. On an empty table max is NULL, which Android's
			// cursor reads as 0, so the first device gets 1.
			String sql = "SELECT max(order_number) FROM t_device_info";
			Cursor c = db.query(sql, null);
			if (c.moveToFirst())
				orderNumber = c.getInt(0) + 1;
			c.close();
			// Written back so the caller's object matches the stored order.
			device.setOrderNumber(orderNumber);
			cv.put("order_number", orderNumber);
			cv.put("is_synch", UNSYNCH);
		} else {
			cv.put("order_number", device.getOrderNumber());
			cv.put("is_synch", SYNCHED);
		}
		cv.put("operation_type", 1);
		cv.put("is_deleted", UNDELETE);
		// There is no uniqueness check. Adding the same mac twice stores two rows, and getByMac
		// then returns whichever it reads first.
		db.insert("t_device_info", cv);
	}

	/**
	 * Returns null when the user has no row for this mac.
	 */
	public Device getByMac(String mac) {
		Device d = null;
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device_info WHERE username=? AND mac=?";
		Cursor c = db.query(sql, new String[] { ps.getUsername(), mac });
		if (c.moveToFirst())
			d = fill(c);
		c.close();
		return d;
	}

	/**
	 * Leaves out soft-deleted rows but keeps unsynced ones, sorted by order_number ascending.
	 */
	public List<Device> getValidList() {
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device_info WHERE username=? AND is_deleted=0 ORDER BY order_number";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[] {  ps.getUsername() });
		while (c.moveToNext()) {
			list.add(fill(c));
		}
		c.close();
		return list;
	}

	/**
	 * Includes soft-deleted rows, so each row's operation_type tells whether it was added, updated
	 * or deleted.
	 */
	public List<Device> getUnsynchList() {
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device_info WHERE username=? AND is_synch=0";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[] {  ps.getUsername() });
		while (c.moveToNext()) {
			list.add(fill(c));
		}
		c.close();
		return list;
	}

	/**
	 * A soft delete: the row stays, with operation 3, until synchUpSuccess removes it.
	 */
	public void markDeviceDelete(Device device) {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("operation_type", 3);
		cv.put("is_synch", UNSYNCH);
		cv.put("is_deleted", DELETED);
		db.update("t_device_info", cv, "username=? AND mac=?", new String[] { ps.getUsername(), device.getMacAddr() });
	}

	/**
	 * Queues every soft-deleted row of the user for upload again as a deletion.
	 */
	public void synchAllDeletedDevice() {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("operation_type", 3);
		cv.put("is_synch", UNSYNCH);
		db.update("t_device_info", cv, "username=? AND is_deleted = 1", new String[] { ps.getUsername() });
	}

	public void updateDevice(Device device) {
		updateDeviceMsg(device, 2);
	}

	private void updateDeviceMsg(Device device, int operation) {
		// A row without a mac cannot be matched, so nothing is written.
		if (StringUtil.isEmpty(device.getMacAddr()))
			return;
		ContentValues cv = new ContentValues();
		cv.put("global_name", device.getGlobalName());
		cv.put("name", device.getDeviceName());
		// An empty ip keeps the stored address instead of blanking it.
		if (!StringUtil.isEmpty(device.getIp()))
			cv.put("ip", device.getIp());
		cv.put("name2", device.getDeviceName2());
		cv.put("image_name", device.getImageName());
		cv.put("image_name2", device.getImageName2());

		cv.put("device_type", device.getDeviceType());
		cv.put("company_code", device.getCompanyCode());
		cv.put("child_type", device.getChildType());
		cv.put("auth_code", device.getAuthCode());

		// Only updates (operation 2) change order_number. Operation 1 keeps the stored order.
		if (operation == 2)
			cv.put("order_number", device.getOrderNumber());
		cv.put("longtitude", device.getLongtitude());
		cv.put("latitude", device.getLatitude());
		cv.put("operation_type", operation);
		cv.put("is_synch", UNSYNCH);

		DBHelper db = DBHelper.getInstance();
		db.update("t_device_info", cv, "username=? AND mac=?", new String[] { ps.getUsername(), device.getMacAddr() });
	}
	
    /**
     * Changes only the ip column and leaves the sync flags alone, so an address change is not
     * queued for upload.
     */
    public void updateDeviceIp(Device device) {
        if (StringUtil.isEmpty(device.getMacAddr()))
            return;
        ContentValues cv = new ContentValues();

        if (!StringUtil.isEmpty(device.getIp()))
            cv.put("ip", device.getIp());
        DBHelper db = DBHelper.getInstance();
        db.update("t_device_info", cv, "username=? AND mac=?", new String[] { ps.getUsername(), device.getMacAddr() });
    }
    
    public void updateDeviceGroupId(String mac, String groupId) {
        if (StringUtil.isEmpty(mac))
            return;
        ContentValues cv = new ContentValues();
        
        if (!StringUtil.isEmpty(groupId))
            cv.put("groupId", groupId);
        DBHelper db = DBHelper.getInstance();
        db.update("t_device_info", cv, "username=? AND mac=?", new String[] { ps.getUsername(), mac });
    }

	/**
	 * Marks every row of the user as a pending update, so the next upload sends all of the user's
	 * devices again.
	 */
	public void initAllDeviceUnSynch() {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", UNSYNCH);
		cv.put("operation_type", 2);
		db.update("t_device_info", cv, "username=?", new String[] { ps.getUsername() });
	}

	public void synchUpSuccess(Device device) {
		DBHelper db = DBHelper.getInstance();
		// Operation 3 rows are pending deletions and are removed once the upload succeeds. Other
		// rows are marked synced. Both paths match on username and mac.
		if (device.getOperationType() == 3) {
			// Appending an empty string turns a null mac into the text "null", which can still be
			// bound as an argument.
			db.delete("t_device_info", "username=? AND mac==?", new String[] { ps.getUsername(), device.getMacAddr() + "" });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", SYNCHED);
			// Keeps the operation_type that the device object carries instead of resetting it.
			cv.put("operation_type", device.getOperationType());
			db.update("t_device_info", cv, "username=? AND mac==?", new String[] { ps.getUsername(), device.getMacAddr() + "" });
		}
	}

	/**
	 * Marks the row as synced with operation 2. Unlike synchUpSuccess, it never deletes a row.
	 */
	public void synchDownSuccess(Device device) {
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", SYNCHED);
		cv.put("operation_type", 2);
		db.update("t_device_info", cv, "username=? AND mac=? ", new String[] { ps.getUsername(), device.getMacAddr() });
	}

	/**
	 * Removes every unsynced row of the user, including local adds, edits and soft deletes that
	 * were never uploaded.
	 */
	public void deleteLocalExtraDevice() {
		DBHelper db = DBHelper.getInstance();
		db.delete("t_device_info", "username=? AND is_synch=0", new String[] { ps.getUsername() });
	}

	/**
	 * Columns are looked up by name, so the query must select all of them, as SELECT * does.
	 * username and _id are not copied.
	 */
	private Device fill(Cursor c) {
		Device device = new Device();
		device.setMacAddr(c.getString(c.getColumnIndex("mac")));
		device.setDeviceName(c.getString(c.getColumnIndex("name")));
		device.setIp(c.getString(c.getColumnIndex("ip")));

		device.setGlobalName(c.getString(c.getColumnIndex("global_name")));
		device.setDeviceName2(c.getString(c.getColumnIndex("name2")));
		device.setImageName(c.getString(c.getColumnIndex("image_name")));
		device.setImageName2(c.getString(c.getColumnIndex("image_name2")));

		device.setDeviceType(c.getString(c.getColumnIndex("device_type")));
		device.setCompanyCode(c.getString(c.getColumnIndex("company_code")));
		device.setChildType(c.getInt(c.getColumnIndex("child_type")));
		device.setAuthCode(c.getString(c.getColumnIndex("auth_code")));

		device.setOrderNumber(c.getInt(c.getColumnIndex("order_number")));
		device.setLongtitude(c.getDouble(c.getColumnIndex("longtitude")));
		device.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
		device.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
		device.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
		device.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
		return device;
	}
}
