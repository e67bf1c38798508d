package com.rallador.rec.entity;

/**
 * One row of t_device_image: an image name waiting to be uploaded. Only one of the two names is
 * set per row.
 */
public class DeviceImage {
    private int id;
    private String imageName;
    private String imageName2;
    private long operationTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName2() {
        return imageName2;
    }

    public void setImageName2(String imageName2) {
        this.imageName2 = imageName2;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }
}
