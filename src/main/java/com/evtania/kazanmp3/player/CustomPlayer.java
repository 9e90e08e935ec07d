/*
 * Mixes MP3 tracks, grouped by object and region, into one 16-bit PCM stream at 44100 Hz. Objects
 * and their region tracks are registered first, with addObject then addObjectRegion or through
 * addObjectFromMap. After that, startPlay launches PlayerThread, and RealPlayer is started five
 * seconds later. On each pass the thread decodes one frame from every track and mixes the audible
 * ones with per-track gain ramps and soft limiting. Every eight passes it pushes one joined block
 * onto the shared Statics.queue. The play and stop methods only change track states inside
 * ObjectBuilding; soundMix then moves each gain step by step toward its target.
 */
package com.evtania.kazanmp3.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.evtania.kazanmp3.Statics;
import com.evtania.kazanmp3.mapobject.MapObject;
import com.evtania.kazanmp3.player.data.BufHolder;
import com.evtania.kazanmp3.player.data.ObjectBuilding;
import com.evtania.kazanmp3.player.data.Track;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Player for objects mixing
 * 
 */
public class CustomPlayer {

	private Map<String, ObjectBuilding> objectList;
	private AssetManager assetManager;

	private AudioTrack player;
	private PlayerThread playerThread;
	private RealPlayer realPlayer;

	private String TAG = "com.kazan.evtaNia.player";
	/**
	 * The gain a region track settles at while a guide track plays over it.
	 */
	private final float TRACK_WITH_GID_MAX_VOLUME = 0.2f;

	private final int sampleRateInHX = 44100;

	/**
	 * Absolute mix level above which soundMix compresses the signal instead of passing it through.
	 */
	private float threshold = 0.4f;

	private boolean debug = false;

	/**
	 * The gain change applied to a track for each mixed short; see computeGainRate.
	 */
	private float gainRate;
	private int bufferSize;

	private int MP3_SAMPLE_BYTE_BUF = 2304;
	private float introductionTimeRange;

	/**
	 * Mixed frames gathered here until eight of them are joined into one queue entry.
	 */
	private List<short[]> bufCollector = new ArrayList<short[]>();

	public CustomPlayer(Context context, float introductionTimeRange) {
		objectList = new HashMap<String, ObjectBuilding>();
		this.context = context;

		assetManager = context.getAssets();
		tracksToPlay = new ArrayList<Track>();

		this.introductionTimeRange = introductionTimeRange;

		bufferSize = AudioTrack.getMinBufferSize(sampleRateInHX,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// Doubling the rate halves the length of every fade.
		gainRate = computeGainRate(bufferSize, introductionTimeRange) * 2;

		player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHX,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
		realPlayer = new RealPlayer(bufferSize);
	}
	
	/**
	 * Registers only the music tracks of each MapObject under its name; the guide tracks in gidMap
	 * are not added. A duplicate object name or a bad file or volume throws part way through the
	 * list.
	 */
	public void addObjectFromMap(List<MapObject> objectsList){
		for(MapObject obj: objectsList){
			addObject(obj.name);
			Set<Integer> regions = obj.musicMap.keySet();
			for(Integer i: regions){
				MapObject.TrackHolder track = obj.musicMap.get(i);
				addObjectRegion(obj.name, i, track.fileName, track.volume);
			}
		}
	}

	private Context context;

	/**
	 * The mixing loop sees the flag on its next check, leaves its loop, and stops and releases the
	 * AudioTrack. Clearing the queue drops mixed blocks not yet consumed. Objects added after this
	 * get a null context.
	 */
	public synchronized void stop() {
		stop = true;
		context = null;
		realPlayer.stopThread();
		Statics.queue.clear();
	}

	private volatile boolean stop = false;

	/**
	 * Starts true, so the mixing thread decodes nothing until setPause(false).
	 */
	private volatile boolean pause = true;

	public synchronized void setPause(boolean pause) {
		this.pause = pause;
		realPlayer.pauseThread(pause);
	}

	public synchronized boolean isPaused() {
		return pause;
	}

	/**
	 * Start mixing
	 * 
	 * @throws IllegalArgumentException
	 */
	public void startPlay() throws IllegalArgumentException {

		// Each call starts a new mixing thread. The timer gives that thread five seconds to fill
		// the queue before RealPlayer starts, and cancelling inside the task ends the timer after
		// its single run.
		playerThread = new PlayerThread();
		playerThread.start();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				realPlayer.start();
				timer.cancel();
			}
		}, 5000);

	}

	private List<Track> tracksToPlay = null;

	private int currentStreamPosition = 0;

	private class PlayerThread extends Thread {
		/**
		 * Length of the last decoded frame. soundMix uses it as the length for every track in the
		 * pass, and it keeps its old value when no track decodes.
		 */
		int readedShorts;

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			super.run();
			// The loop never sleeps, so while paused it keeps polling the flags.
			while (!stop) {
				if (!pause) {
					// Each pass decodes tracks that are starting, playing or stopping into
					// shortBuff and collects them for the mix. Every other track only reads and
					// skips one frame.
					tracksToPlay.clear();
					Set<String> objectKeys = objectList.keySet();
					for (String key : objectKeys) {
						ObjectBuilding object = objectList.get(key);
						Map<Integer, Track> objectMusicMap = object
								.getMusicList();
						Set<Integer> objectRegions = objectMusicMap.keySet();
						for (Integer i : objectRegions) {
							Track track = objectMusicMap.get(i);
							if (track.state == Track.IS_STARTING
									|| track.state == Track.IS_PLAYING
									|| track.state == Track.IS_STOPPING) {
								try {
									Header header = track.bitstream
											.readFrame();

									// At end of file the track is reopened from innerFileName with
									// a new Bitstream and Decoder, so every track loops.
									if (header == null) {
										track.stream.close();
										track.bitstream.close();
										track.stream = new BufferedInputStream(
												new FileInputStream(track.innerFileName), bufferSize);
										track.bitstream = new Bitstream(
												track.stream);
										track.decoder = new Decoder();
										header = track.bitstream.readFrame();
									}

									SampleBuffer output = (SampleBuffer) track.decoder
											.decodeFrame(header,
													track.bitstream);
									track.shortBuff = output.getBuffer();

									readedShorts = track.shortBuff.length;
									track.bitstream.closeFrame();
									tracksToPlay.add(track);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (BitstreamException e) {
									e.printStackTrace();
								} catch (DecoderException e) {
									e.printStackTrace();
								}

							} else {

								// silent tracks still advance so they stay in sync
								try {
									Header header = track.bitstream
											.readFrame();

									if (header == null) {
										track.stream.close();
										track.bitstream.close();
										track.stream = new BufferedInputStream(
												new FileInputStream(track.innerFileName), bufferSize);
										track.bitstream = new Bitstream(
												track.stream);
										track.decoder = new Decoder();
										header = track.bitstream.readFrame();
									}

									track.bitstream.closeFrame();
								} catch (BitstreamException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					}
					// If no track is audible, soundMix gets an empty list and returns silence of
					// readedShorts length.
					short[] out = soundMix(tracksToPlay, readedShorts);

					bufCollector.add(out);
					// Example: with frames of 2304 shorts, one queued block holds 18432 shorts.
					if (bufCollector.size() == 8) {
						short[] concatRes = CustomPlayer.concatAll(
								new short[0], bufCollector);

						// Busy-waits until fewer than ten blocks are queued, which bounds how far
						// the mixer runs ahead.
						while (getBufferSize() >= 10) {
						}

						putDataToBuffer(new BufHolder(concatRes,
								concatRes.length));
						bufCollector.clear();

						if (debug)
							Log.e(TAG, "PUT = "
									+ new SimpleDateFormat("HH:mm:ss.SSS")
											.format(new Date()));

					}
				}
			}

			// Reached only after stop sets the flag.
			player.stop();
			player.release();
		}
	}

	/**
	 * Add object for NAME
	 * 
	 * @param objectName
	 *            String
	 * @throws IllegalArgumentException
	 */
	public void addObject(String objectName) throws IllegalArgumentException {
		if (isObjectExist(objectName)) {
			throw new IllegalArgumentException("Object already has been added");
		}

		// Each object gets its own ObjectBuilding, built with the current context and buffer size.
		objectList.put(objectName, new ObjectBuilding(context, bufferSize));
	}

	/**
	 * Add audio-track to object
	 * 
	 * @param objectName
	 *            String object name
	 * @param region
	 *            int region number
	 * @param fileName
	 *            String File name
	 * @param gainLimmiter
	 *            float limiter for volume [0;1]
	 * @throws IllegalArgumentException
	 *             when object with such name doesn't exist
	 */
	public void addObjectRegion(String objectName, int region, String fileName,
			float gainLimmiter) throws IllegalArgumentException {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}

		ObjectBuilding object = objectList.get(objectName);

		// This check runs after the name lookup, so an unknown object is reported before a bad
		// file or volume. The volume must lie within 0 to 1.
		if (TextUtils.isEmpty(fileName) || gainLimmiter < 0
				|| gainLimmiter > 1) {
			throw new IllegalArgumentException("Illegal argument");
		}

		object.addTrack(region, fileName, gainLimmiter);
	}

	/**
	 * Set on region play
	 * 
	 * @param objectName
	 *            String
	 * @param region
	 *            int
	 * @param isGidPlaying
	 *            keep the track volume low while a guide track plays
	 * @throws IllegalArgumentException
	 *             when object doesn't exist OR no such region for this object
	 */
	public synchronized void playObjectRegion(String objectName, int region,
			boolean isGidPlaying) {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}

		ObjectBuilding object = objectList.get(objectName);
		// Only the track state changes here; the mixing thread performs the fade. Any
		// IllegalArgumentException from ObjectBuilding is rethrown with a single message.
		try {
			object.playRegion(region, isGidPlaying);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("no such region for object");
		}
	}

	/**
	 * Stop object region
	 * 
	 * @param objectName
	 *            String
	 * @param region
	 *            int
	 * @throws IllegalArgumentException
	 *             when object doesn't exist OR no such region for this object
	 */
	public synchronized void stopObjectRegion(String objectName, int region) {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}

		ObjectBuilding object = objectList.get(objectName);
		try {
			object.stopRegion(region);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("no such region for object");
		}
	}

	/**
	 * Play all tracks from object
	 * 
	 * @param objectName
	 *            String
	 * @throws IllegalArgumentException
	 *             when no such object
	 */
	public synchronized void playObjectAllTracks(String objectName) {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}

		ObjectBuilding object = objectList.get(objectName);
		Map<Integer, Track> musicMap = object.getMusicList();
		Set<Integer> keys = musicMap.keySet();

		for (Integer key : keys) {
			// Passing false makes every track aim for its own limit rather than the guide level.
			object.playRegion(key, false);
		}
	}

	/**
	 * Stop all track from object
	 * 
	 * @param objectName
	 *            String
	 * @throws IllegalArgumentException
	 *             when no such object
	 */
	public synchronized void stopObjectAllTracks(String objectName) {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}
		
		ObjectBuilding object = objectList.get(objectName);
		Map<Integer, Track> musicMap = object.getMusicList();
		Set<Integer> keys = musicMap.keySet();

		for (Integer key : keys) {
			object.stopRegion(key);
		}
	}
	
	public synchronized void disableObjectAllTracks(String objectName) {
		if (!isObjectExist(objectName)) {
			throw new IllegalArgumentException("No such object");
		}

		ObjectBuilding object = objectList.get(objectName);
		Map<Integer, Track> musicMap = object.getMusicList();
		Set<Integer> keys = musicMap.keySet();

		for (Integer key : keys) {
			// Same walk over regions as stopObjectAllTracks, but each region is passed to
			// disableRegion.
			object.disableRegion(key);
		}
	}

	private boolean isObjectExist(String objectName) {
		// Treats a null mapping as absent; addObject never stores null.
		return objectList.get(objectName) != null;
	}

	/**
	 * Returns the gain step per mixed short for a fade from 0 to 1 over loopcount buffers of
	 * bufferSize shorts. Example: bufferSize 8000 and a range of 2 give secInBuf of about 0.0907
	 * and loopcount 22. The rate is then 1/176000, and after the doubling in the constructor a
	 * full fade takes about 88000 mixed shorts.
	 */
	private float computeGainRate(int bufferSize, float introductionTimeRange) {
		int sampleCount = bufferSize / 2;

		// seconds per sample, roughly 1 / 44100
		float secInBuf = sampleCount * 2.267e-05f;
		int loopcount = (int) (introductionTimeRange / secInBuf);

		return 1 / ((float) bufferSize * loopcount);
	}

	/**
	 * Mix audio-tracks
	 * 
	 * @param trackList
	 *            List track list for mixing
	 * @param bufLen
	 *            int min length for all tracks in list
	 * @return mixed short[]
	 */
	private short[] soundMix(List<Track> trackList, int bufLen) {
		int trackListSize;
		Track tempTrack;
		short[] output = new short[bufLen];

		for (int i = 0; i < output.length; i++) {
			float mixed = 0.0f;
			trackListSize = trackList.size();

			for (int j = 0; j < trackListSize; j++) {
				tempTrack = trackList.get(j);

				// The gain is applied before this sample's update, so a change is heard from the
				// next sample on.
				mixed += tempTrack.shortBuff[i] / 32768f * tempTrack.gainK;

				// fading in
				if (tempTrack.state == Track.IS_STARTING) {
					if (tempTrack.isGidPlaying) {
						// With a guide playing the gain moves toward 0.2 and the track stays starting
						// or playing, swinging by one step around it.
						if (tempTrack.gainK + gainRate < TRACK_WITH_GID_MAX_VOLUME) {
							tempTrack.gainK += gainRate;
						} else if (tempTrack.gainK + gainRate > TRACK_WITH_GID_MAX_VOLUME) {
							tempTrack.gainK -= gainRate;
						}
					} else {
						// Example: limit 0.5, gainRate 0.01 and gainK 0.495 give 0.505 ≥ 0.5, so
						// the gain snaps to 0.5 and the track becomes playing.
						if (tempTrack.gainK + gainRate < tempTrack.gainLimmiter) {
							tempTrack.gainK += gainRate;
						} else if (tempTrack.gainK + gainRate >= tempTrack.gainLimmiter) {
							// The fade-in ends by snapping to the limit and moving to playing.
							tempTrack.gainK = tempTrack.gainLimmiter;
							tempTrack.state = Track.IS_PLAYING;
						}
					}
				// playing
				} else if (tempTrack.state == Track.IS_PLAYING) {
					// A playing track follows its current target. It steps down to the guide level
					// while a guide plays and climbs back to its limit when isGidPlaying is false
					// again.
					if (tempTrack.isGidPlaying) {
						if (tempTrack.gainK + gainRate < TRACK_WITH_GID_MAX_VOLUME) {
							tempTrack.gainK += gainRate;
						} else if (tempTrack.gainK + gainRate > TRACK_WITH_GID_MAX_VOLUME) {
							tempTrack.gainK -= gainRate;
						}
					} else {
						if (tempTrack.gainK + gainRate < tempTrack.gainLimmiter) {
							tempTrack.gainK += gainRate;
						} else if (tempTrack.gainK + gainRate > tempTrack.gainLimmiter) {
							tempTrack.gainK -= gainRate;
						}
					}
				// fading out, then stopped
				} else if (tempTrack.state == Track.IS_STOPPING) {
					// Stopping fades the gain to exactly 0 and then disables the track.
					if (tempTrack.gainK - gainRate > 0) {
						tempTrack.gainK -= gainRate;
					} else if (tempTrack.gainK - gainRate <= 0) {
						tempTrack.gainK = 0;
						// Once disabled, the thread only skips its frames.
						tempTrack.state = Track.IS_DISABLED;
					}
				}
			}

			// Soft knee: above the threshold, the excess is scaled by (1 − t)/(2 − t). Example
			// with t = 0.4: a sum of 1.0 becomes 0.625, and a sum of 2.0 becomes 1.0. Only sums
			// beyond 2.0 reach the clamp below.
			if (Math.abs(mixed) > this.threshold) {

				mixed = mixed
						/ Math.abs(mixed)
						* (this.threshold + ((1 - this.threshold) / (2 - this.threshold))
								* (Math.abs(mixed) - this.threshold));

			}

			// Held to full scale, since 32768 and beyond would wrap to negative values.
			output[i] = (short) Math.max(-32768, Math.min(32767, 32768 * mixed));
		}

		return output;
	}

	/**
	 * Synchronized on the player itself, the same lock used by the play and stop methods.
	 */
	private synchronized void putDataToBuffer(BufHolder buf) {
		Statics.queue.add(buf);
	}

	private synchronized int getBufferSize() {
		return Statics.queue.size();
	}

	/**
	 * Copies first and then each array of rest in order into one new array. The mixing loop passes
	 * an empty first, so the result is just the collected frames joined.
	 */
	public static short[] concatAll(short[] first, List<short[]> rest) {
		int totalLength = first.length;
		for (short[] array : rest) {
			totalLength += array.length;
		}

		short[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;

		for (short[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

}
