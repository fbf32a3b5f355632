/*
 * A clickable text span that, when tapped, starts the given activity class with an int extra under
 * the key "type", then applies the app's enter and exit transition animations. It draws its text
 * underlined in the supplied color.
 */
package com.syveria.smartmirror.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ids.AttrIds;

public class ActivityLinkSpan extends ClickableSpan {
	private Context context; // 上下文，需为Activity
	
	private Class activityClass; // 链接点击之后打开的activity
	
	private int textColor; // 字体颜色
	
	private int extraType; // 额外的类型
	
	public ActivityLinkSpan(Context context, Class activityClass, int textColor, int extraType) {
		this.context = context;
		this.activityClass = activityClass;
		this.textColor = textColor;
		this.extraType = extraType;
	}
	
	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("type", extraType);
		// overridePendingTransition is called on this same context cast to Activity, so the
		// constructor must be given an Activity.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(AttrIds.activityEnterAnim, AttrIds.activityExitAnim);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(textColor);
		ds.setUnderlineText(true);
	}
}
