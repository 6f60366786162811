/*
 * Binds an object's fields to tagged views by reflection and reads tagged views back. setObject2UI
 * converts each declared field's value to a string and hands the field name and that string to
 * setViewText. setViewText walks the ViewGroup recursively and fills every view whose tag equals
 * that name. Spinners are matched by item text during the group walk, while the single-view
 * overload expects KeyPair items and compares their keys. On the reading side, getChildView uses
 * getViewText and isGroupView to walk visible tagged views and read a {name, value} pair from
 * each.
 */
package com.app.obd.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.obd.model.KeyPair;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 此类主要实现数据Entity到界面控件数据的映射关系，以及从控件读取数据
 *
 */
public class EntityFactory {

	public static final String TAG = EntityFactory.class.getSimpleName();

	/**
	 * 将数据模型模型绑定到ViewGroup中控件
	 * 
	 * @param vgroup
	 * @param obj
	 */
	public static void setObject2UI(ViewGroup vgroup, Object obj, Context mContext) {
		Class clazz = obj.getClass();
		// getDeclaredFields returns only the object's own class fields, not inherited ones. It
		// includes private fields, which is why setAccessible is needed.
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			String attrname = fields[i].getName();
			Log.e(TAG, attrname);
			fields[i].setAccessible(true);
			Object val = null;
			// value starts as "", so a null field still reaches setViewText. Matching TextViews
			// then get empty text and matching CheckBoxes are unchecked.
			String value = "";
			try {
				val = fields[i].get(obj);
				if (val != null) {
					if(attrname.equals("alarm_values")){
						// alarm_values holds comma-separated integer codes. Each code becomes
						// StringUtil.getAlarmString's text, and the results are joined with a
						// trailing comma, so "3,5" yields "X,Y," for labels X and Y. A non-numeric
						// code throws NumberFormatException, which the catches below do not
						// handle.
						String[] alarm_arry=val.toString().split(",");
						for(int j=0;j<alarm_arry.length;j++){
							value+=StringUtil.getAlarmString(Integer.valueOf(alarm_arry[j]), mContext)+",";							
						}
					}else{
						value = val.toString();
					}
					Log.e(TAG,value);
				}
			} catch (IllegalArgumentException e) {
				// After a reflection failure, value keeps what it had, which is "" or a partly
				// built string, and the field is still bound.
				Log.e(clazz.getSimpleName(), e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e(clazz.getSimpleName(), e.getMessage(), e);
			}

			if (value != null) {
				setViewText(vgroup, attrname, value);
			}
		}
	}

	/**
	 * 根据tag属性来进行绑定控件的赋值
	 * 
	 * @param vgroup
	 * @param tag
	 * @param value
	 */
	private static void setViewText(ViewGroup vgroup, String tag, String value) {
		// Every matching view receives the value, not just the first one, because the loop
		// continues after a match and recurses into child groups.
		for (int i = 0; i < vgroup.getChildCount(); i++) {
			View view = vgroup.getChildAt(i);
			if (view != null) {
				// The Spinner test comes before the ViewGroup test because Spinner is itself a
				// ViewGroup; a Spinner whose tag does not match falls into the recursive branch.
				// Items here are cast to String and compared with value, so this path needs an
				// adapter of strings. A value that matches no item leaves the selection unchanged.
				if (view instanceof Spinner && view.getTag() != null && tag.equals(view.getTag().toString())) {
					SpinnerAdapter adapter=((Spinner) view).getAdapter();
					if(adapter!=null){
					int cnt = adapter.getCount();
					for (int j = 0; j < cnt; j++) {
					  String kp = (String) ((Spinner) view).getAdapter().getItem(j);
					    if (kp.equals(value)) {
						// Selects without a listener call when j is already selected (the host's
						// setSelection(int) calls it every time, and the car screens' listeners re-query).
						((Spinner) view).setSelection(j, false);
						break;
					    }
				       } } } else if (view instanceof ViewGroup) {
					setViewText((ViewGroup) view, tag, value);
				} else {
					// A leaf view binds only when its tag string equals the field name exactly.
					if (view.getTag() != null && tag.equals(view.getTag().toString())) {
						setViewText(view, value);
					}
				}
			}
		}
	}

	/**
	 * 根据输入的值，绑定数据到指定View中
	 * 
	 * @param view
	 *            指定的View
	 * @param fieldvalue
	 *            需要绑定的值
	 */
	private static void setViewText(View view, String fieldvalue) {
	// RadioButton and CheckBox are tested before TextView because both extend it. A matching
	// RadioButton is checked whatever the value is, while a CheckBox is checked only for "1".
	if (view instanceof Spinner) {
			int cnt = ((Spinner) view).getAdapter().getCount();
			for (int i = 0; i < cnt; i++) {
				KeyPair kp = (KeyPair) ((Spinner) view).getAdapter().getItem(
						i);
				if (kp.getKey().equals(fieldvalue)) {
					((Spinner) view).setSelection(i);
					break;
				}
			}
		} else if (view instanceof RadioButton) {
			RadioButton radio = (RadioButton) view;
			radio.setChecked(true);
		} else if (view instanceof CheckBox) {
			CheckBox check = (CheckBox) view;
			check.setChecked(fieldvalue.equals("1"));
		} else if (view instanceof TextView) {
			TextView label = (TextView) view;
			label.setText(fieldvalue);
		} else if (view instanceof EditText) {
			EditText label = (EditText) view;
			label.setText(fieldvalue);
		}
	}


	/**
	 * 递归遍历所有子View，读取带tag控件的值。
	 * 
	 * @param view
	 * @param entity
	 */
		@SuppressWarnings("rawtypes")
		private static void getChildView(View view,Map<String,Object> entity) {
			if (view instanceof ViewGroup) {
				int count = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < count; i++) {
					View mview = ((ViewGroup) view).getChildAt(i);
					// The visibility checked here belongs to the parent view, not the child, so a
					// hidden parent stops the loop at its first child.
					int visibility=view.getVisibility();
					int id=view.getId();
					if(visibility==View.GONE || visibility==View.INVISIBLE ){
						break;
					}
					// Spinners are read as single values through getViewText instead of recursing
					// into their item views.
					if (mview instanceof ViewGroup && !isGroupView(mview)) {
						getChildView(mview,entity);
					} else {
						// Views with a null or blank tag are skipped.
						if(mview.getTag()!=null && (mview.getTag().toString().trim().length()!=0)){
							String[] value = getViewText(mview, mview.getTag().toString());
							if(value!=null){
								String attrname=value[0];
								String attrval=value[1];
								StringBuffer sb=new StringBuffer();
								String old="";
								if(mview instanceof CheckBox){
									if(!attrval.equals("")){
										if(old!=null && !old.equals("")){
											sb.append(old).append(",").append(attrval);
										}else{
											sb.append(attrval);
										}
									}
									sb.toString();
								}
							}
						}
					}
				}
			} else {
				// A view that is not a ViewGroup is read only if it is tagged and visible.
				if(view.getTag()!=null && (view.getTag().toString().trim().length()!=0)){
					int visibility=view.getVisibility();
					if(visibility==View.GONE || visibility==View.INVISIBLE ){
						return ;
					}
					String[] attrname = getViewText(view, view.getTag().toString());
				}
				
			}
	}

	/**
	 * 判断是否是Select等元素组
	 * 
	 * @param view
	 * @return
	 */
	private static boolean isGroupView(View view) {
		if (view instanceof Spinner) {
			return true;
		}
		return false;
	}

	/**
	 * 读取View中的数据，返回{属性名, 值}
	 * 
	 * @param view
	 * @return
	 */
	private static String[] getViewText(View view, String attrname) {
		// View types not listed below return the default {"",""}.
		String[] value = new String[]{"",""};
		if (view instanceof Spinner) {
			Object obj=((Spinner)view).getSelectedItem();
			if(obj!=null){
				KeyPair kp =(KeyPair) obj;
				value = new String[]{attrname,kp.getKey().toString()};
			}
		} else if (view instanceof CheckBox) {
			// A CheckBox takes its name from its grandparent's tag, and that grandparent is cast
			// to TableLayout. Checkboxes must therefore sit in a row inside a tagged TableLayout.
			// An unchecked box yields an empty value.
			TableLayout groupview=(TableLayout)(view.getParent().getParent());
			if (((CheckBox) view).isChecked()) {
				value = new String[]{groupview.getTag().toString(),view.getTag().toString()};
			}else{
				value = new String[]{groupview.getTag().toString(),""};
			}
		} else if (view instanceof RadioButton) {
			// An unchecked RadioButton returns null, so callers must check for null. A checked one
			// pairs its RadioGroup parent's tag, as the name, with its own tag, as the value.
			if (!((RadioButton) view).isChecked()) {
				value = null;
			} else {
				RadioGroup radiogroup = (RadioGroup) view.getParent();
				value = new String[]{radiogroup.getTag().toString(),view.getTag().toString()};
			}
		} else if (view instanceof TextView) {
			value = new String[]{attrname,(String) ((TextView) view).getText().toString()};
		} else if (view instanceof EditText) {
			value = new String[]{attrname,((EditText) view).getText().toString()};
		}
		return value;
	}

	
	private static View getViewById(String ViewName,View paramView){
		int id = paramView.getResources().getIdentifier("TextView01", "id", "wa_keng.code");  
		
		return paramView.findViewById(id);
	}
	
	
}
