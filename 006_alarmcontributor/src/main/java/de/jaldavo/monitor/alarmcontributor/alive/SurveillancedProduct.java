package de.jaldavo.monitor.alarmcontributor.alive;

/** A product that the backend surveils; the empty one stands for "no system". */
public class SurveillancedProduct {

	private Long id = 0L;
	private EProductType type;
	private String name = ""; //$NON-NLS-1$

	public Long getId() {
		return id;
	}

	public EProductType getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}
}
