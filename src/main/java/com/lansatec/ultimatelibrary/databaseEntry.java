/*
 * Holds one food record's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel writes every field in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is how the framework rebuilds instances. Adding, removing or
 * reordering a field means changing both methods the same way, or every later field is read from
 * the wrong position.
 */
package com.lansatec.ultimatelibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class databaseEntry implements Parcelable {
    public int rowId;
    public int onlineId;
    public String name;
    public String desc;
    public double metricServing;
    public String metricUnit;
    public double protein;
    public double carbs;
    public double fat;
    public double fiber;
    public double calories;
    public double sugar;
    public double satfat;
    public int fatFoodId;
    public int userCreated;
    public int override;
    public double fixedValue;
    public double pointsValue;
    public String upc;
    public double per;
    public double portion;
    public int foodWeight;
    public boolean bMorePortions;

    /**
     * Defaults for a new entry: ids and fatFoodId of -1, empty strings rather than null, zero
     * nutrient and value fields, "g" as the unit, and the Utils constants for no override and
     * item-based weight.
     */
    protected databaseEntry() {
        rowId = -1;
        onlineId = -1;
        name = "";
        desc = "";
        metricServing = 0;
        metricUnit = "g";
        protein = 0;
        carbs = 0;
        fat = 0;
        fiber = 0;
        calories = 0;
        sugar = 0;
        satfat = 0;
        fatFoodId = -1;
        userCreated = 0;
        override = Utils.OVERRIDE_NONE;
        fixedValue = 0.0;
        pointsValue = 0.0;
        upc = "";
        per = 0;
        portion = 0;
        foodWeight = Utils.FOOD_WEIGHT_TYPE_ITEMS;
        bMorePortions = false;
    }

    /**
     * Must read types in exactly the writeToParcel sequence. For example, if one readDouble became
     * readInt here, every field after it would be decoded from shifted bytes.
     */
    protected databaseEntry(Parcel in) {
        rowId = in.readInt();
        onlineId = in.readInt();
        name = in.readString();
        desc = in.readString();
        metricServing = in.readDouble();
        metricUnit = in.readString();
        protein = in.readDouble();
        carbs = in.readDouble();
        fat = in.readDouble();
        fiber = in.readDouble();
        calories = in.readDouble();
        sugar = in.readDouble();
        satfat = in.readDouble();
        fatFoodId = in.readInt();
        userCreated = in.readInt();
        override = in.readInt();
        fixedValue = in.readDouble();
        pointsValue = in.readDouble();
        upc = in.readString();
        per = in.readDouble();
        portion = in.readDouble();
        foodWeight = in.readInt();
        // The boolean travels as a single byte, and any nonzero byte reads back as true.
        bMorePortions = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeInt(onlineId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeDouble(metricServing);
        dest.writeString(metricUnit);
        dest.writeDouble(protein);
        dest.writeDouble(carbs);
        dest.writeDouble(fat);
        dest.writeDouble(fiber);
        dest.writeDouble(calories);
        dest.writeDouble(sugar);
        dest.writeDouble(satfat);
        dest.writeInt(fatFoodId);
        dest.writeInt(userCreated);
        dest.writeInt(override);
        dest.writeDouble(fixedValue);
        dest.writeDouble(pointsValue);
        dest.writeString(upc);
        dest.writeDouble(per);
        dest.writeDouble(portion);
        dest.writeInt(foodWeight);
        // Writes the flag as 1 or 0 to match the != 0 decoding in the Parcel constructor.
        dest.writeByte((byte) (bMorePortions ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<databaseEntry> CREATOR = new Parcelable.Creator<databaseEntry>() {
        @Override
        public databaseEntry createFromParcel(Parcel in) {
            return new databaseEntry(in);
        }

        @Override
        public databaseEntry[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new databaseEntry[size];
        }
    };
}
