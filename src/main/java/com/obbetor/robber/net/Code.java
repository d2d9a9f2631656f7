/*
 * Draws picture captchas. getInstance returns one shared Code, and createBitmap picks a new
 * four-character code from CHARS, stores it and draws it over a white background with noise lines.
 * getCode returns the stored value for comparison with what the user typed. Each createBitmap
 * replaces the previous code, so only the latest picture can match.
 */
package com.obbetor.robber.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：createBitmap画出一个新的随机验证码，getCode是最后一张图片的验证码
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 50, LENGTH = 4;
	private static Code code;
	private final Random random = new Random();
	private String lastCode = "";

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	public Bitmap createBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			builder.append(CHARS[random.nextInt(CHARS.length)]);
		}
		lastCode = builder.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(36);
		paint.setFakeBoldText(true);
		// Characters sit at x 10, 37, 64 and 91 on baseline 38, and each colour channel stays
		// below 150, so the text stays darker than the white background.
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			canvas.drawText(lastCode.substring(i, i + 1), 10 + i * 27, 38, paint);
		}
		// Three lines with random endpoints inside the 120 by 50 bitmap, drawn after the text so
		// they can cross it.
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return lastCode;
	}
}
