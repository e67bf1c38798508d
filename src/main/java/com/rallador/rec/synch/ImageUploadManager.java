/*
 * Synchronized queue of image upload tasks; start starts each queued task in list order, then
 * clears the list.
 */
package com.rallador.rec.synch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageUploadManager {
    private final List<ImageUploadTask> uploadTaskList = Collections.synchronizedList(new ArrayList<ImageUploadTask>());

    public void start() {
        if (uploadTaskList == null || uploadTaskList.size() <= 0) {
            return;
        } else {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                ImageUploadTask task = uploadTaskList.get(i);
                task.start();
            }
            uploadTaskList.clear();
        }
    }

    public boolean addTask(ImageUploadTask task) {
        int index = uploadTaskList.indexOf(task);
        if (index == -1) {
            // New tasks go to the front. ImageUploadTask does not override equals, so indexOf only
            // matches the same instance, which is replaced in place.
            uploadTaskList.add(0, task);
        } else {
            uploadTaskList.set(index, task);
        }

        return true;
    }
}
