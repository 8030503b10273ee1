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

/**
 * Lets accessibility services see this vertical pager as a ViewPager and scroll it one page at a
 * time.
 */
final class VerticalPagerAccessibilityDelegate extends AccessibilityDelegateCompat
{
	final VerticalViewPager pager;

	VerticalPagerAccessibilityDelegate(final VerticalViewPager pager)
	{
		this.pager = pager;
	}

	@Override
	public void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(host, event);
		// Reported under ViewPager's class name so services handle it as a pager.
		event.setClassName(ViewPager.class.getName());
		final AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
		// Scrollable only when there are two or more pages.
		record.setScrollable(canScroll());
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.getAdapter() != null)
		{
			// Scroll events report the page count and the current index as both the start and end
			// of the range.
			record.setItemCount(pager.getAdapter().getCount());
			record.setFromIndex(pager.getCurrentItem());
			record.setToIndex(pager.getCurrentItem());
		}
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info)
	{
		super.onInitializeAccessibilityNodeInfo(host, info);
		// Same class name as on events, so the node and its events agree.
		info.setClassName(ViewPager.class.getName());
		info.setScrollable(canScroll());
		// Each scroll action is offered only when internalCanScrollVertically says the pager can move in that direction; 1
		// means forward and -1 means backward.
		if (pager.internalCanScrollVertically(1))
		{
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		if (pager.internalCanScrollVertically(-1))
		{
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	@Override
	public boolean performAccessibilityAction(final View host, final int action, final Bundle args)
	{
		// The base class gets the first try; only actions it leaves unhandled reach the switch.
		if (super.performAccessibilityAction(host, action, args)) return true;
		boolean handled = false;

		switch (action)
		{
			case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
				if (pager.internalCanScrollVertically(1))
				{
					handled = true;
					// Moves one page from the current index, and only after the same direction
					// check that was used to offer the action.
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
				break;
			case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
				if (pager.internalCanScrollVertically(-1))
				{
					handled = true;
					// Mirrors the forward case: one page back, only after the backward check.
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
				break;
		}

		// Actions other than the two scrolls, and scrolls the pager cannot make, return false.
		return handled;
	}

	// True when the pager has more than one page to scroll through.
	private boolean canScroll()
	{
		return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
	}
}
