// Stand-in for the navigation engine's (hmi native library) voice/TTS player: a queue ordered by level, played on one daemon thread with the SDK's callbacks.
package hmi.packages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.PriorityQueue;

public class HPVoiceAPI {

	public interface HPVoicePlaySoundInterface {
		int OnPlaySound(String fileName, boolean bMixing);
	}

	public interface HPReplaceTextInterface {
		int OnReplaceText(int lVoiceID, String in_puiText, Object out_puiText, Object in_out_lpWords);
	}

	public interface HPVoiceStartInterface {
		void OnStart();
	}

	public interface HPVoiceStopInterface {
		void OnStop();
	}

	public static class HPVoiceSysSettings {
		private int ttsBufferBytes;
		private int ttsSpeed;

		public int getTTSBufferBytes() {
			return ttsBufferBytes;
		}

		public void setTTSBufferBytes(int bytes) {
			ttsBufferBytes = bytes;
		}

		public int getTTSSpeed() {
			return ttsSpeed;
		}

		public void setTTSSpeed(int speed) {
			ttsSpeed = speed;
		}
	}

	/** One text to speak; id is the engine's prompt id (0 for a user text). */
	public static class HPVoiceId {
		private int id;
		private boolean uText;
		private String text;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isUText() {
			return uText;
		}

		public void setUText(boolean uText) {
			this.uText = uText;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/** The SDK's callbacks. */
	public static class HPVoiceListener {
		private HPVoicePlaySoundInterface playSound;
		private HPReplaceTextInterface replaceText;
		private HPVoiceStartInterface start;
		private HPVoiceStopInterface stop;

		public void setOnPlaySoundListener(HPVoicePlaySoundInterface l) {
			playSound = l;
		}

		public void setOnReplaceTextListener(HPReplaceTextInterface l) {
			replaceText = l;
		}

		public void setOnStartListener(HPVoiceStartInterface l) {
			start = l;
		}

		public void setOnStopListener(HPVoiceStopInterface l) {
			stop = l;
		}
	}

	/** A queued play request. */
	private static class Item implements Comparable<Item> {
		final HPVoiceId[] ids;
		final int level;
		final long seq;

		Item(HPVoiceId[] ids, int level, long seq) {
			this.ids = ids;
			this.level = level;
			this.seq = seq;
		}

		public int compareTo(Item o) {
			if (level != o.level) {
				return level < o.level ? -1 : 1;
			}
			return seq < o.seq ? -1 : (seq == o.seq ? 0 : 1);
		}
	}

	/** Milliseconds of (silent) sound written per spoken character. */
	private static final int MS_PER_CHAR = 10;
	private static final int SAMPLE_RATE = 8000;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final PriorityQueue<Item> queue = new PriorityQueue<Item>();
	private final HPVoiceSysSettings sysSettings = new HPVoiceSysSettings();
	private HPVoiceListener listener;
	private int digitReadType;
	private long seq;
	private Item current;
	private Thread worker;

	public HPVoiceAPI(HPSysEnv env) {
		this.env = env;
	}

	public void getSysSettings(HPVoiceSysSettings out) {
		synchronized (lock) {
			out.setTTSBufferBytes(sysSettings.getTTSBufferBytes());
			out.setTTSSpeed(sysSettings.getTTSSpeed());
		}
	}

	public void setSysSettings(HPVoiceSysSettings in) {
		synchronized (lock) {
			sysSettings.setTTSBufferBytes(in.getTTSBufferBytes());
			sysSettings.setTTSSpeed(in.getTTSSpeed());
		}
	}

	public void setDigitReadType(int type) {
		synchronized (lock) {
			digitReadType = type;
		}
	}

	public void setVoiceListener(HPVoiceListener l) {
		synchronized (lock) {
			listener = l;
		}
	}

	/** True while an item plays or waits. */
	public boolean isPlaying() {
		synchronized (lock) {
			return current != null || !queue.isEmpty();
		}
	}

	/**
	 * Queues n texts at a level; a lower level plays first and cuts the playing item short after
	 * its current sound. Returns at once.
	 */
	public int play(HPVoiceId[] ids, int n, int level) {
		if (ids == null || n <= 0 || n > ids.length) {
			return -1;
		}
		HPVoiceId[] copy = new HPVoiceId[n];
		System.arraycopy(ids, 0, copy, 0, n);
		synchronized (lock) {
			queue.add(new Item(copy, level, seq++));
			if (worker == null) {
				worker = new Thread(new Runnable() {
					public void run() {
						loop();
					}
				}, "HPVoice");
				worker.setDaemon(true);
				worker.start();
			}
			lock.notifyAll();
		}
		return 0;
	}

	private void loop() {
		while (true) {
			Item item;
			HPVoiceListener l;
			synchronized (lock) {
				while (queue.isEmpty()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				item = queue.poll();
				current = item;
				l = listener;
			}
			speak(item, l);
			synchronized (lock) {
				current = null;
			}
		}
	}

	private boolean preempted(Item item) {
		synchronized (lock) {
			Item next = queue.peek();
			return next != null && next.level < item.level;
		}
	}

	private void speak(Item item, HPVoiceListener l) {
		if (l != null && l.start != null) {
			l.start.OnStart();
		}
		for (HPVoiceId id : item.ids) {
			if (id == null || id.getText() == null) {
				continue;
			}
			String text = id.getText();
			HPDefine.HPString out = new HPDefine.HPString();
			HPDefine.HPLongResult words = new HPDefine.HPLongResult();
			words.setData(text.length());
			if (l != null && l.replaceText != null) {
				l.replaceText.OnReplaceText(id.getId(), text, out, words);
			}
			if (out.getData() != null && out.getData().length() > 0) {
				text = out.getData();
			}
			String file = writeWave(text.length() * MS_PER_CHAR);
			if (file != null && l != null && l.playSound != null) {
				l.playSound.OnPlaySound(file, false);
			}
			if (preempted(item)) {
				break;
			}
		}
		if (l != null && l.stop != null) {
			l.stop.OnStop();
		}
	}

	/** Writes a silent 16-bit mono PCM wave of the given length in the wave temp folder. */
	private String writeWave(int ms) {
		String dir = env.getFilePath().getWaveTempFilePath();
		if (dir == null || dir.length() == 0) {
			dir = System.getProperty("java.io.tmpdir");
		}
		File f = new File(dir, "hpvoice.wav");
		int dataLen = SAMPLE_RATE * ms / 1000 * 2;
		byte[] wav = new byte[44 + dataLen];
		putStr(wav, 0, "RIFF");
		putInt(wav, 4, 36 + dataLen);
		putStr(wav, 8, "WAVEfmt ");
		putInt(wav, 16, 16);
		wav[20] = 1;
		wav[22] = 1;
		putInt(wav, 24, SAMPLE_RATE);
		putInt(wav, 28, SAMPLE_RATE * 2);
		wav[32] = 2;
		wav[34] = 16;
		putStr(wav, 36, "data");
		putInt(wav, 40, dataLen);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f);
			os.write(wav);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return f.getAbsolutePath();
	}

	private static void putStr(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
