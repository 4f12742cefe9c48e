/*
 * Loads the bundled drumstick WAV once into a lazily created singleton and keeps its sample bytes
 * and header. buildByteArray turns that click into a buffer sized for a given number of audio
 * frames. The static getters expose header values and raw bytes, loading the resource on first
 * use.
 */
package com.valmero.prometronome;

import android.content.res.Resources;

import java.io.InputStream;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;

public class PrePlayWavHelper {
	private static PrePlayWavHelper sInstance;

	protected static PrePlayWavHelper getInstance() {
		if (sInstance == null) {
			sInstance = new PrePlayWavHelper();
		}

		return sInstance;
	}

	private WaveHeader mHeaders;
	private byte[] mWavBytes;

	private PrePlayWavHelper() {
		this.configure();
	}

	private void configure() {
		Resources res = ProMetronomeApplication.getInstance().getResources();

		InputStream in = res.openRawResource(R.raw.drumstick);
		try {
			Wave wave = new Wave(in);
			mWavBytes = wave.getBytes();
			mHeaders = wave.getWaveHeader();
		} finally {
			WavHelper.closeQuietly(in);
		}
	}

	public WaveHeader headers() {
		return mHeaders;
	}

	public byte[] buildByteArray(final int pFrameCount) {

		// The byte length is the frame count times the block align: 1000 frames at block align 2
		// make 2000 bytes. A 1500-byte click is then copied whole and followed by 500 zero bytes,
		// while a 3000-byte click is cut to 2000 bytes and the padding loop never runs.
		int bytesLength = (int) (pFrameCount * mHeaders.getBlockAlign());

		PMByteArrayOutputStream byteOutput = new PMByteArrayOutputStream(bytesLength);
		byteOutput.write(mWavBytes, 0, Math.min(mWavBytes.length, bytesLength));

		// Pad with silence up to the requested length
		for (int i = mWavBytes.length; i < bytesLength; i++) {
			byteOutput.write(0);
		}

		byte[] wavBytes = byteOutput.getInnerByte();

		return wavBytes;
	}

	private void nextBeat() {
	}

	public static int getSampleRate() {
		return getInstance().mHeaders.getSampleRate();
	}

	public static int getBlockAlign() {
		return getInstance().mHeaders.getBlockAlign();
	}

	public static byte[] getWavBytes() {
		return getInstance().mWavBytes;
	}

}
