/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.api.stream.support;

/** Bandwidth limits of a connection, in bytes (burst) and bytes a second (overall). */
public class SimpleBandwidthConfigure {

	private int maxBurst;

	private int burst;

	private int overallBandwidth;

	public void setMaxBurst(int maxBurst) {
		this.maxBurst = maxBurst;
	}

	public void setBurst(int burst) {
		this.burst = burst;
	}

	public void setOverallBandwidth(int overallBandwidth) {
		this.overallBandwidth = overallBandwidth;
	}

}
