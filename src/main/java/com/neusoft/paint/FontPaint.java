/*
 * Anti-aliased text paint styled through the FontStyleable calls; setFontColor keeps the FontColor
 * for getFontColor while applying its value as the paint colour.
 */
package com.neusoft.paint;

import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.neusoft.html.elements.support.font.FontColor;

public final class FontPaint extends TextPaint implements FontStyleable {

	private FontColor	fontColor;
	private ColorMode	colorMode	= ColorMode.COMMON;

	public FontPaint() {
		super(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public final void applyTypeface(Object value) {
		// The value must be a Typeface; anything else throws ClassCastException.
		super.setTypeface((Typeface) value);
	}

	@Override
	public final void applyDensity(float value) {
		super.density = value;
	}

	@Override
	public final void setFontColor(FontColor color) {
		this.fontColor = color;
		// getValue must return an Integer, which becomes the paint colour; a later setColor call
		// changes the paint but not the stored FontColor.
		super.setColor((Integer) color.getValue());
	}

	@Override
	public final FontColor getFontColor() {
		return fontColor;
	}

	@Override
	public final void setColor(int value) {
		super.setColor(value);
	}

	@Override
	public final PathEffect setPathEffect(PathEffect value) {
		return super.setPathEffect(value);
	}

	@Override
	public final void setStyle(Paint.Style style) {
		super.setStyle(style);
	}

}
