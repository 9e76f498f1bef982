/*
 * Turns a subclass's public fields into ContentValues keyed by field name, storing each non-null
 * value as its toString text and leaving null fields out. A reflection failure is logged and null
 * is returned.
 */
package com.melmevex.dbhelper;

import android.content.ContentValues;

import java.lang.reflect.Field;

public abstract class Model{
	public ContentValues model2Values(){
		try {
			ContentValues values = new ContentValues();
			Class<? extends Model> clzz = this.getClass();
			Field[] fields = clzz.getFields();
			for (Field field : fields) {
				Object obj = field.get(this);
				if (obj!=null) {
					values.put(field.getName(), obj.toString());
				}
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
