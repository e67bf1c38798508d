/*
 * Holds the six settings of a PIR motion sensor as raw device values and converts four of them to
 * and from zero-based slider positions. Each getProgressX walks a fixed table of allowed values
 * and returns that value's index. Each setProgressX writes back the value at a given index, so
 * every listed value survives a get and set round trip. sensorSensitivity needs no table and
 * passes through unchanged. The six ints go through a Parcel in one fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PIRInfo implements Parcelable {

    private int sensorMode;
    private int sensorLux;
    private int sensorSensitivity;
    private int sensorDuration;
    private int sensorDusk;
    private int sensorTime;

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public int getSensorLux() {
        return sensorLux;
    }

    public void setSensorLux(int sensorLux) {
        this.sensorLux = sensorLux;
    }

    public int getSensorSensitivity() {
        return sensorSensitivity;
    }

    public void setSensorSensitivity(int sensorSensitivity) {
        this.sensorSensitivity = sensorSensitivity;
    }

    public int getSensorDuration() {
        return sensorDuration;
    }

    public void setSensorDuration(int sensorDuration) {
        this.sensorDuration = sensorDuration;
    }

    public int getSensorDusk() {
        return sensorDusk;
    }

    public void setSensorDusk(int sensorDusk) {
        this.sensorDusk = sensorDusk;
    }

    public int getSensorTime() {
        return sensorTime;
    }

    public void setSensorTime(int sensorTime) {
        this.sensorTime = sensorTime;
    }

    /**
     * Returns the same CREATOR instance the framework uses.
     */
    public static Creator<PIRInfo> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor, which reads the six ints back by
        // position.
        dest.writeInt(sensorMode);
        dest.writeInt(sensorLux);
        dest.writeInt(sensorSensitivity);
        dest.writeInt(sensorDuration);
        dest.writeInt(sensorDusk);
        dest.writeInt(sensorTime);
    }

    public PIRInfo() {
    }

    protected PIRInfo(Parcel in) {
        sensorMode = in.readInt();
        sensorLux = in.readInt();
        sensorSensitivity = in.readInt();
        sensorDuration = in.readInt();
        sensorDusk = in.readInt();
        sensorTime = in.readInt();
    }

    public static final Creator<PIRInfo> CREATOR = new Creator<PIRInfo>() {
        @Override
        public PIRInfo createFromParcel(Parcel in) {
            return new PIRInfo(in);
        }

        @Override
        public PIRInfo[] newArray(int size) {
            return new PIRInfo[size];
        }
    };

    /**
     * Maps sensorLux 25, 50, 250, 500, 1000 and 255 to indices 0 to 5; for example, 500 gives 3. A
     * value not in the list, such as 100, falls through every test and gives 0, the same as 25.
     */
    public int getProgressLux() {
        int currentIndex = 0;
        if (sensorLux == 25) {
            currentIndex = 0;
        }
        if (sensorLux == 50) {
            currentIndex = 1;
        }
        if (sensorLux == 250) {
            currentIndex = 2;
        }
        if (sensorLux == 500) {
            currentIndex = 3;
        }
        if (sensorLux == 1000) {
            currentIndex = 4;
        }
        // 255 is checked last and takes index 5 after 1000, so the table is not in ascending order
        // of value.
        if (sensorLux == 255) {
            currentIndex = 5;
        }
        return currentIndex;

    }

    /**
     * Inverse of getProgressLux; an index outside 0 to 5 matches no branch and leaves sensorLux
     * unchanged. Reading 100 as index 0 and writing it back stores 25, so an unlisted value does
     * not survive a round trip.
     */
    public void setProgressLux(int currentIndex) {
        if (currentIndex == 0) {
            sensorLux = 25;
        }
        if (currentIndex == 1) {
            sensorLux = 50;
        }
        if (currentIndex == 2) {
            sensorLux = 250;
        }
        if (currentIndex == 3) {
            sensorLux = 500;
        }
        if (currentIndex == 4) {
            sensorLux = 1000;
        }
        if (currentIndex == 5) {
            sensorLux = 255;
        }
    }

    /**
     * Uses a table of nine durations, 5, 30, 60, 300, 600, 1800, 2700, 3600 and 4200, for indices
     * 0 to 8. For example, 1800 gives 5, and an unlisted value gives 0.
     */
    public int getProgressDuration() {
        int currentIndex = 0;
        if (sensorDuration == 5) {
            currentIndex = 0;
        }
        if (sensorDuration == 30) {
            currentIndex = 1;
        }
        if (sensorDuration == 60) {
            currentIndex = 2;
        }
        if (sensorDuration == 300) {
            currentIndex = 3;
        }
        if (sensorDuration == 600) {
            currentIndex = 4;
        }
        if (sensorDuration == 1800) {
            currentIndex = 5;
        }
        if (sensorDuration == 2700) {
            currentIndex = 6;
        }
        if (sensorDuration == 3600) {
            currentIndex = 7;
        }
        if (sensorDuration == 4200) {
            currentIndex = 8;
        }


        return currentIndex;
    }

    /**
     * Writes the duration at index 0 to 8; any other index keeps the current sensorDuration.
     */
    public void setProgressDuration(int currentIndex) {
        if (currentIndex == 0) {
            sensorDuration = 5;
        }
        if (currentIndex == 1) {
            sensorDuration = 30;
        }
        if (currentIndex == 2) {
            sensorDuration = 60;
        }
        if (currentIndex == 3) {
            sensorDuration = 300;
        }
        if (currentIndex == 4) {
            sensorDuration = 600;
        }
        if (currentIndex == 5) {
            sensorDuration = 1800;
        }
        if (currentIndex == 6) {
            sensorDuration = 2700;
        }
        if (currentIndex == 7) {
            sensorDuration = 3600;
        }
        if (currentIndex == 8) {
            sensorDuration = 4200;
        }
    }

    /**
     * Sensitivity is stored as the slider index itself, so no table is used and any int passes
     * through in either direction.
     */
    public int getProgressSensitivity() {
        return sensorSensitivity;
    }

    public void setProgressSensitivity(int currentIndex) {
        sensorSensitivity = currentIndex;
    }

    /**
     * The dusk table is 25, 50, 75, 100, 150, 200, 350 and 500 for indices 0 to 7. For example,
     * 150 gives 4, and unlisted values give 0.
     */
    public int getProgressDusk() {
        int currentIndex = 0;
        if (sensorDusk == 25) {
            currentIndex = 0;
        }
        if (sensorDusk == 50) {
            currentIndex = 1;
        }
        if (sensorDusk == 75) {
            currentIndex = 2;
        }
        if (sensorDusk == 100) {
            currentIndex = 3;
        }
        if (sensorDusk == 150) {
            currentIndex = 4;
        }
        if (sensorDusk == 200) {
            currentIndex = 5;
        }
        if (sensorDusk == 350) {
            currentIndex = 6;
        }
        if (sensorDusk == 500) {
            currentIndex = 7;
        }

        return currentIndex;
    }

    /**
     * Index 0 to 7 selects a dusk value; other indices change nothing.
     */
    public void setProgressDusk(int currentIndex) {
        if (currentIndex == 0) {
            sensorDusk = 25;
        }
        if (currentIndex == 1) {
            sensorDusk = 50;
        }
        if (currentIndex == 2) {
            sensorDusk = 75;
        }
        if (currentIndex == 3) {
            sensorDusk = 100;
        }
        if (currentIndex == 4) {
            sensorDusk = 150;
        }
        if (currentIndex == 5) {
            sensorDusk = 200;
        }
        if (currentIndex == 6) {
            sensorDusk = 350;
        }
        if (currentIndex == 7) {
            sensorDusk = 500;
        }
    }

    /**
     * sensorTime values 0 to 4 map to the same index, then 6, 8 and 255 map to 5, 6 and 7. Values
     * such as 5 or 7 are unlisted and give 0.
     */
    public int getProgressOnTime() {
        int currentIndex = 0;
        if (sensorTime == 0) {
            currentIndex = 0;
        }
        if (sensorTime == 1) {
            currentIndex = 1;
        }
        if (sensorTime == 2) {
            currentIndex = 2;
        }
        if (sensorTime == 3) {
            currentIndex = 3;
        }
        if (sensorTime == 4) {
            currentIndex = 4;
        }
        if (sensorTime == 6) {
            currentIndex = 5;
        }
        if (sensorTime == 8) {
            currentIndex = 6;
        }
        if (sensorTime == 255) {
            currentIndex = 7;
        }


        return currentIndex;
    }

    /**
     * Inverse of getProgressOnTime: index 5 writes 6, not 5, and index 7 writes 255. Indices
     * outside 0 to 7 are ignored.
     */
    public void setProgressOnTime(int currentIndex) {
        if (currentIndex == 0) {
            sensorTime = 0;
        }
        if (currentIndex == 1) {
            sensorTime = 1;
        }
        if (currentIndex == 2) {
            sensorTime = 2;
        }
        if (currentIndex == 3) {
            sensorTime = 3;
        }
        if (currentIndex == 4) {
            sensorTime = 4;
        }
        if (currentIndex == 5) {
            sensorTime = 6;
        }
        if (currentIndex == 6) {
            sensorTime = 8;
        }
        if (currentIndex == 7) {
            sensorTime = 255;
        }
    }

}
