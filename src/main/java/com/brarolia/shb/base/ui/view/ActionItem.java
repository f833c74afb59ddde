/*
 * Holds an icon, a title and an SHBBinding for one action entry. The constructors differ only in
 * whether the title and icon arrive as values or as resource ids.
 */
package com.brarolia.shb.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brarolia.shb.common.model.SHBBinding;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	
	public SHBBinding mBindingBaby;

	public ActionItem(Drawable drawable, CharSequence title, SHBBinding binding) {
		this.mDrawable = drawable;
		this.mTitle = title;
		this.mBindingBaby = binding;
	}
	
	public ActionItem(Context context,
        int titleId, int drawableId, SHBBinding binding) {
		
		// getText returns a CharSequence, so any styling in the string resource is kept.
		this.mTitle = context.getResources().getText(titleId);

		// A drawableId of -1 means no icon, leaving mDrawable null instead of looking up a
		// resource.
		if (drawableId == -1) {
			this.mDrawable = null;
		} else {
			this.mDrawable = context.getResources().getDrawable(drawableId);
		}
		
		this.mBindingBaby = binding;
	}
	
	public ActionItem(Context context,
            CharSequence title, int drawableId, SHBBinding binding) {
        this.mTitle = title;

        if (drawableId == -1) {
            this.mDrawable = null;
        } else {
            this.mDrawable = context.getResources().getDrawable(drawableId);
        }
        
        this.mBindingBaby = binding;
    }
}
