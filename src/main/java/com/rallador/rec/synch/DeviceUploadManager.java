/*
 * Synchronized queue of device upload tasks; start starts each queued task in list order, then
 * clears the list.
 */
package com.rallador.rec.synch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUploadManager {
    private final List<DeviceUploadTask> uploadTaskList = Collections.synchronizedList(new ArrayList<DeviceUploadTask>());

    public void start() {
        if (uploadTaskList == null || uploadTaskList.size() <= 0) {
            return;
        } else {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                DeviceUploadTask task = uploadTaskList.get(i);
                task.start();
            }
            uploadTaskList.clear();
        }
    }

    public boolean addTask(DeviceUploadTask task) {
        int index = uploadTaskList.indexOf(task);
        if (index == -1) {
            // New tasks go to the front, so the latest added starts first. DeviceUploadTask does
            // not override equals, so indexOf only matches the same instance, which is then
            // replaced in place.
            uploadTaskList.add(0, task);
        } else {
            uploadTaskList.set(index, task);
        }

        return true;
    }
}
