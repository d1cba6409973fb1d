package net.rentavel.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical A-Z quick navigation rail used by the contact picker.
 */
public class SideBar extends View {
	/**
	 * Callback invoked while the user scrubs the side bar.
	 */
	public interface OnTouchingLetterChangedListener {
		/**
		 * Receives the currently selected section label.
		 */
		void onLetterChanged(String letter);
	}

	/**
	 * Only its length, 27, is used, to size one slot. Slot height stays fixed however many
	 * sections exist.
	 */
	private static final String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final List<String> sections = new ArrayList<>();
	private int currentIndex = 0;
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint();
	private TextView hintView;
	private float slotHeight = 0f;
	private float topMargin = 0f;

	/**
	 * Creates the side bar.
	 */
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are always consumed, even when they are ignored.
		if (sections.isEmpty()) {
			return true;
		}
		// Slot sizes come from the first draw after setSections, so touches before that draw are
		// ignored.
		if (slotHeight == 0) {
			return true;
		}
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = currentIndex;
		// Gives the slot index. Example: y 250, topMargin 220 and slot 20 give index 1.
		final int index = (int) ((y - topMargin) / slotHeight);
		switch (action) {
			case MotionEvent.ACTION_UP:
				if (hintView != null) {
					hintView.setVisibility(INVISIBLE);
				}
				break;
			default:
				// The listener fires only when the finger enters a different, in-range slot.
				if (oldIndex != index && index >= 0 && index < sections.size()) {
					if (listener != null) {
						listener.onLetterChanged(sections.get(index));
					}
					if (hintView != null) {
						hintView.setText(sections.get(index));
						hintView.setVisibility(VISIBLE);
					}
					currentIndex = index;
					invalidate();
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sections.isEmpty()) {
			return;
		}
		if (slotHeight == 0) {
			float height = getHeight();
			slotHeight = height / LETTERS.length;
			// Centres the used slots vertically. Example: height 540 gives slot 20; 5 sections
			// give (540 - 100) / 2 = 220.
			this.topMargin = (height - slotHeight * sections.size()) / 2;
			if (topMargin < 0) {
				topMargin = 0;
			}
		}
		final int width = getWidth();
		// The highlight circle is 1.5 times the letter text size across.
		float circleSize = 3 * getResources().getDimension(R.dimen.letter) / 2;
		for (int i = 0; i < sections.size(); i++) {
			float xPos = width / 2f - paint.measureText(sections.get(i)) / 2;
			// yPos is the bottom edge of slot i.
			float yPos = this.topMargin + slotHeight * (i + 1);
			paint.setColor(getResources().getColor(R.color.dark_gray));
			paint.setTextSize(getResources().getDimension(R.dimen.letter));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setDither(true);
			if (i == currentIndex) {
				paint.setColor(getResources().getColor(R.color.primary));
				canvas.drawCircle(xPos + circleSize / 2, yPos - circleSize / 2, circleSize / 2, paint);
				paint.setColor(getResources().getColor(R.color.white));
			}
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// Font metrics centre the glyph vertically on the circle's centre.
			canvas.drawText(sections.get(i), xPos + circleSize / 2, (int) (yPos - circleSize / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2), paint);
			// Reset so the highlight colour does not carry over to the next letter.
			paint.reset();
		}
	}

	/**
	 * Installs the section labels shown in the side bar.
	 */
	public void setSections(List<String> sections) {
		this.sections.clear();
		this.sections.addAll(sections);
		// The next draw sizes the slots for these sections.
		slotHeight = 0;
		invalidate();
	}

	/**
	 * Highlights the supplied section label.
	 */
	public void setCurrentLetter(String letter) {
		if (sections.isEmpty()) {
			return;
		}
		// An unknown label leaves the current highlight unchanged.
		int index = sections.indexOf(letter);
		if (index != -1) {
			currentIndex = index;
			invalidate();
		}
	}

	/**
	 * Registers the touch listener.
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Attaches the floating popup used while dragging.
	 */
	public void setTextView(TextView textView) {
		this.hintView = textView;
	}
}
