/*
 * Stand-in for the sound device: a clip that holds the audio data and plays it out silently in real time (its
 * frame position advances with the format's frame rate, START/STOP events are sent as a sound card's clip does).
 */
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class SilentClip implements Clip {

	private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
	private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
	private byte[] data;
	private int frames;
	private volatile double position;
	private volatile boolean running;
	private int loopStart, loopEnd = -1, loops;
	private Thread player;

	@Override
	public void open(AudioInputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		stream.transferTo(out);
		open(stream.getFormat(), out.toByteArray(), 0, out.size());
	}

	@Override
	public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		if (isOpen())
			throw new IllegalStateException("Clip is already open");
		this.format = format;
		this.data = new byte[bufferSize];
		System.arraycopy(data, offset, this.data, 0, bufferSize);
		frames = bufferSize / Math.max(1, format.getFrameSize());
		position = 0;
		send(LineEvent.Type.OPEN);
	}

	@Override
	public synchronized void start() {
		if (!isOpen() || running)
			return;
		running = true;
		player = new Thread(this::play, "Silent clip");
		player.setDaemon(true);
		player.start();
		send(LineEvent.Type.START);
	}

	/** Advances the position in real time until the end (after the loops) or until stopped. */
	private void play() {
		long last = System.nanoTime();
		while (running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.nanoTime();
			position += (now - last) * (double) format.getFrameRate() / 1e9;
			last = now;
			synchronized (this) {
				int end = loops != 0 && loopEnd >= 0 ? loopEnd : frames;
				if (running && position >= end) {
					if (loops != 0) {
						if (loops > 0)
							loops--;
						position = loopStart;
					} else {
						position = frames;
						running = false;
						send(LineEvent.Type.STOP);
					}
				}
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (!running)
			return;
		running = false;
		player.interrupt();
		send(LineEvent.Type.STOP);
	}

	@Override
	public synchronized void close() {
		if (!isOpen())
			return;
		stop();
		data = null;
		send(LineEvent.Type.CLOSE);
	}

	@Override
	public void drain() {
		while (running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isActive() {
		return running;
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public int getBufferSize() {
		return data == null ? 0 : data.length;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public int getFramePosition() {
		return (int) position;
	}

	@Override
	public long getLongFramePosition() {
		return (long) position;
	}

	@Override
	public long getMicrosecondPosition() {
		return (long) (position * 1e6 / format.getFrameRate());
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public int getFrameLength() {
		return isOpen() ? frames : AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public long getMicrosecondLength() {
		return isOpen() ? (long) (frames * 1e6 / format.getFrameRate()) : AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public synchronized void setFramePosition(int frame) {
		position = Math.max(0, Math.min(frame, frames));
	}

	@Override
	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
	}

	@Override
	public synchronized void setLoopPoints(int start, int end) {
		if (start < 0 || start >= Math.max(frames, 1) || end >= frames || (end >= 0 && end < start))
			throw new IllegalArgumentException("Invalid loop points " + start + " - " + end);
		loopStart = start;
		loopEnd = end;
	}

	@Override
	public synchronized void loop(int count) {
		loops = count;
		start();
	}

	@Override
	public Line.Info getLineInfo() {
		return new DataLine.Info(Clip.class, format);
	}

	@Override
	public void open() {
		throw new IllegalArgumentException("A clip is opened with its audio data");
	}

	@Override
	public boolean isOpen() {
		return data != null;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	@Override
	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	private void send(LineEvent.Type type) {
		LineEvent event = new LineEvent(this, type, (long) position);
		for (LineListener listener : listeners)
			listener.update(event);
	}
}
