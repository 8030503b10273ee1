package fr.castorflex.android.verticalviewpager;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

final class c extends AccessibilityDelegateCompat
{
	final VerticalViewPager a;

	c(final VerticalViewPager pager)
	{
		this.a = pager;
	}

	@Override
	public void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(ViewPager.class.getName());
		final AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
		// Scrollable only when there are two or more pages.
		record.setScrollable(a());
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && a.getAdapter() != null)
		{
			// Scroll events report the page count and the current index as both the start and end
			// of the range.
			record.setItemCount(a.getAdapter().getCount());
			record.setFromIndex(a.getCurrentItem());
			record.setToIndex(a.getCurrentItem());
		}
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info)
	{
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(ViewPager.class.getName());
		info.setScrollable(a());
		// Each scroll action is offered only when internalCanScrollVertically says the pager can move in that direction; 1
		// means forward and -1 means backward.
		if (a.internalCanScrollVertically(1))
		{
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		if (a.internalCanScrollVertically(-1))
		{
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	@Override
	public boolean performAccessibilityAction(final View host, final int action, final Bundle args)
	{
		if (super.performAccessibilityAction(host, action, args)) return true;
		boolean r = false;

		switch (action)
		{
			case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
				if (a.internalCanScrollVertically(1))
				{
					r = true;
					// Moves one page from the current index, and only after the same direction
					// check that was used to offer the action.
					a.setCurrentItem(a.getCurrentItem() + 1);
				}
				break;
			case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
				if (a.internalCanScrollVertically(-1))
				{
					r = true;
					a.setCurrentItem(a.getCurrentItem() - 1);
				}
				break;
		}

		return r;
	}

	// True when the pager has more than one page to scroll through.
	private boolean a()
	{
		return a.getAdapter() != null && a.getAdapter().getCount() > 1;
	}
}
