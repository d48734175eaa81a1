/*
 * Generates a picture captcha. createBitmap picks four random characters, stores them as the
 * current code and draws them with random colours, vertical jitter and three noise lines. A single
 * shared instance holds the last code, so getCode matches the most recent bitmap and returns null
 * before the first one is made.
 */
package com.mivetix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码
 */
public class Code {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 48, LENGTH = 4;
	private static Code instance;

	private final Random mRandom = new Random();
	private String mCode;

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	/** 生成新的验证码图片 */
	public Bitmap createBitmap() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			code.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		mCode = code.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			// Colour channels below 150 keep the text darker than the light grey background.
			paint.setColor(Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150)));
			// Characters sit 26px apart starting at x=12. nextInt(8) - 4 moves the baseline
			// between 30 and 37.
			canvas.drawText(String.valueOf(mCode.charAt(i)), 12 + i * 26, 34 + mRandom.nextInt(8) - 4, paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255)));
			canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/** 最近一张图片的验证码 */
	public String getCode() {
		return mCode;
	}
}
