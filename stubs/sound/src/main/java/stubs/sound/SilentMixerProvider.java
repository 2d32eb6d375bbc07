/*
 * Stand-in for the sound device (this machine has no sound card): offers Java Sound one mixer, SilentMixer, whose
 * clips play their data out silently in real time. Registered in META-INF/services; the jar goes on the program's
 * boot class path (-Xbootclasspath/a:), where AudioSystem finds it.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	private static final SilentMixer MIXER = new SilentMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != null && !info.equals(MIXER.getMixerInfo()))
			throw new IllegalArgumentException("Mixer not provided: " + info);
		return MIXER;
	}
}
