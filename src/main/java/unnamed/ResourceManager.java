/*
 * Runs scripts through a lazily created singleton: each script path is loaded once into one of 50
 * ScriptLoader slots, and each run of it becomes a DataStream in one of 200 track positions. load
 * finds or creates the slot for a path, takes the first free track and starts a runner there.
 * update, called repeatedly, ticks every used track and wakes threads waiting for a stream to
 * reach its target. Named ScriptHost handlers receive the commands a stream dispatches.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceManager {
	static ResourceManager instance;
	Hashtable handlers;
	private Thread worker;
	public static int slotCount = 50;
	public static boolean[] slotUsed;
	public static ScriptLoader[] slots;
	public static int trackCount = 200;
	public static boolean[] trackUsed;
	public static DataStream[] tracks;
	private boolean paused;
	private boolean stopped;
	
	public static ResourceManager getInstance() {
		if (instance == null)
			instance = new ResourceManager();
		return instance;
	}
	
	private ResourceManager() {
		stopped = false;
		slots = new ScriptLoader[slotCount];
		slotUsed = new boolean[slotCount];

		for (int z = 0; z < slotCount; z++) {
			slots[z] = new ScriptLoader();
		}

		tracks = new DataStream[trackCount];
		trackUsed = new boolean[trackCount];
		for (int z = 0; z < trackCount; z++) {
			trackUsed[z] = false;
			tracks[z] = null;
		}
		
		handlers = new Hashtable();
	}
	
	/**
	 * A repeated name replaces the earlier handler; dispatch ignores events with no handler.
	 */
	public void registerHandler(ScriptHost handler, String name) {
		handlers.put(name, handler);
	}
	
	public void dispatch(DataStream track, String event, String data) {
		ScriptHost handler = (ScriptHost) handlers.get(event);
		
		if (handler != null)
			handler.handleCommand(track, data);
	}
	
	/**
	 * Expects a free slot and a free track; a -1 from either search goes straight into
	 * startTrack's array indexes.
	 */
	public DataStream load(String uri, ScriptHost handler) {
		return startTrack(findOrCreateSlot(uri), findFreeTrack(), handler);
	}
	
	
	public void resume() {
		paused = false;
		stopped = false;
	}

	/**
	 * Setting stopped makes update return at once, freezing every track until resume clears it.
	 */
	public void pause() {
		stopped = true;
	}
	
	public void stop() {
		paused = true;
		worker = null;
	}
	
	public void update() {
		if (stopped) {
			return;
		}
		
		for (int z = 0; z < trackCount; z++) {
			if (trackUsed[z] && tracks[z] != null) {
				tracks[z].tick();
				// wake up waiters once the stream has reached its target
				if (tracks[z].waitingForTarget && tracks[z].currentX == tracks[z].targetX
						&& tracks[z].currentY == tracks[z].targetY
						&& tracks[z].currentZ == tracks[z].targetZ) {
					// The flag is cleared before notifying, so one arrival wakes the waiters once
					// rather than on every later update.
					tracks[z].waitingForTarget = false;
					synchronized (tracks[z].targetLock) {
						tracks[z].targetLock.notifyAll();
					}
				}
			}
		}
	}
	
	/*
	 * returns the slot index for uri, or -1 if no slot is free
	 */
	public static int findOrCreateSlot(String uri) {
		if (hasSlot(uri)) {
			for (int z = 0; z < slotCount; z++) {
				if (slots[z] != null && slots[z].scriptPath != null && slots[z].scriptPath.equals(uri)) {
					return z;											//returns slot
				}
			}
		}

		int slot = findFreeSlot();
		if (slot == -1) {
			return -1;
		}

		// A fresh ScriptLoader replaces the one made in the constructor before the slot is marked
		// used and loaded.
		slots[slot] = new ScriptLoader();				

		slots[slot].sceneId = slot;									// makes slot "used" and assign index value
		slotUsed[slot] = true;
		slots[slot].loadFromResource(uri);
		return slot;
	}

	public static int findSlotByName(String name) {
		// The path is a slash, the name and .s, so intro becomes /intro.s; only slots marked used
		// are compared.
		String uri = new StringBuffer().append("/").append(name).append(".s")
				.toString();
		for (int z = 0; z < slotCount; z++) {
			if (!slotUsed[z])
				continue;

			if (slots[z].scriptPath.equals(uri)) {
				return z;
			}
		}
		return -1;
	}
	
	public static int findFreeSlot() {
		for (int z = 0; z < slotCount; z++) {
			if (!slotUsed[z]) {
				return z;
			}
		}

		return -1;
	}

	public int findFreeTrack() {
		for (int z = 0; z < trackCount; z++) {
			if (!trackUsed[z]) {
				return z;
			}
		}
		return -1;
	}

	public static boolean hasSlot(String uri) {
		for (int z = 0; z < slotCount; z++) {
			if (slots[z] != null && slots[z].scriptPath != null && slots[z].scriptPath.equals(uri)) {
				return true;
			}
		}
		return false;
	}

	public DataStream startTrack(int slot, int track, ScriptHost handler) {
		trackUsed[track] = true;
		tracks[track] = slots[slot].newRunner(handler);
		tracks[track].setTrackIndex(track);
		tracks[track].setSlotIndex(slot);
		return tracks[track];
	}
	
}
