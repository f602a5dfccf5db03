package slideshow.videoshow.editvideo;

/**
 * One clip on the merge timeline: its file, where it starts on the timeline, its length in ms
 * and its rotation ("90", "180", "270" or null).
 */
public class VideoFrag {
	String location;
	int startTime;
	int duration;
	String rotation;

	public VideoFrag(String location, int startTime, int duration, String rotation) {
		this.location = location;
		this.startTime = startTime;
		this.duration = duration;
		this.rotation = rotation;
	}

	public String getLocation() {
		return location;
	}

	public String getRotation() {
		return rotation;
	}
}
