/*
 * Wraps a HashMap so it can travel in an Intent: writeToParcel flattens it with Parcel.writeMap,
 * and CREATOR builds a new wrapper around the map readHashMap returns.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 可通过Intent传递的Map，值为字符串或列表
 */
public class ParcelableMap implements Parcelable {
	private HashMap<String, Object> map;

	public ParcelableMap(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each value goes through Parcel.writeValue, so values must be types a Parcel supports,
		// such as String or List, or writing throws.
		dest.writeMap(map);
	}

	public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
		@SuppressWarnings("unchecked")
		@Override
		public ParcelableMap createFromParcel(Parcel source) {
			// The class loader lets readHashMap load Parcelable classes stored among the values.
			return new ParcelableMap(source.readHashMap(ParcelableMap.class.getClassLoader()));
		}

		@Override
		public ParcelableMap[] newArray(int size) {
			return new ParcelableMap[size];
		}
	};
}
