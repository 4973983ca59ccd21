/*
 * Saves the player's progress (level states, best scores for two score tables and the player name)
 * into a versioned binary stream encoded as text, uploads it, and restores it from a fetched
 * reply. startExport and startImport each run on a background thread. The static syncRunning flag
 * lets only one sync run at a time across all instances, and a second caller gets onError(2).
 * handleResponse turns a null, "ERR1" or non-"oKPs" reply into an onError code before any import
 * is attempted. importData must read fields in exactly the order exportData writes them.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.LevelCodec;
import support.HttpRequest;
import support.RandomUtil;

public class CloudSync {
	/**
	 * Receives the completion and error callbacks; it may be null, and every callback site checks
	 * for that.
	 */
	private CloudSync.Listener listener;
	/**
	 * Set when a network request throws; nothing in this class clears it.
	 */
	protected boolean offline = false;
	/**
	 * Static, so the one-sync-at-a-time guard covers all instances; the start methods set it with
	 * compareAndSet and the worker thread clears it.
	 */
	public static final AtomicBoolean syncRunning = new AtomicBoolean();

	public CloudSync(CloudSync.Listener listener) {
		this.listener = listener;
	}

	/**
	 * Expects a reply that has already passed handleResponse, skips its four-character prefix and
	 * decodes the rest. It throws IllegalArgumentException when the version is not 2 or the level
	 * count is outside 0..levels.length.
	 */
	protected void importData(GameContext state, String data) throws IOException {
		// the first four characters are the response status prefix
		byte[] decoded = RandomUtil.fromText(data.substring(4));
		ByteArrayInputStream buffer = new ByteArrayInputStream(decoded);
		DataInputStream input = new DataInputStream(buffer);
		if (input.readInt() != 2) {
			throw new IllegalArgumentException();
		}

		int levelCount = input.readInt();
		// The count comes from remote data, so bounding it keeps the loop below inside
		// state.levels.
		if (levelCount < 0 || levelCount > state.levels.length) {
			throw new IllegalArgumentException();
		}

		int levelIndex;
		// Each level reads its own fields from the stream and is saved at once, so if reading
		// fails partway, the earlier levels stay saved.
		for(levelIndex = 0; levelIndex < levelCount; ++levelIndex) {
			state.levels[levelIndex].readFrom(input);
			state.levels[levelIndex].save(state.activity);
		}

		levelCount = input.readInt();

		// Loops over the local table size rather than the stored count. Example: with a stored
		// count of 3 and a local size of 5, entries 0..2 come from the stream and entries 3 and 4
		// are reset. A stored -1 also resets the entry.
		for(levelIndex = 0; levelIndex < LevelCodec.levelCount(0); ++levelIndex) {
			if (levelIndex < levelCount) {
				int score = input.readInt();
				if (score >= 0) {
					state.getLevelScores(0).record(levelIndex, score, true, false);
				} else {
					state.getLevelScores(0).reset(levelIndex, false);
				}
			} else {
				state.getLevelScores(0).reset(levelIndex, false);
			}
		}

		// The table is saved once, after all its entries have been applied.
		state.getLevelScores(0).save();
		levelCount = input.readInt();

		// Same scheme for score table 4.
		for(levelIndex = 0; levelIndex < LevelCodec.levelCount(4); ++levelIndex) {
			if (levelIndex < levelCount) {
				int score = input.readInt();
				if (score >= 0) {
					state.getLevelScores(4).record(levelIndex, score, true, false);
				} else {
					state.getLevelScores(4).reset(levelIndex, false);
				}
			} else {
				state.getLevelScores(4).reset(levelIndex, false);
			}
		}

		state.getLevelScores(4).save();
		String token = input.readUTF();
		state.prefs.setPlayerName(token, 30);
		// Recorded only after every field has been read and stored; onDone fires only after that
		// point.
		state.prefs.setBoolean("DATA_IMPORTED", true);
		if (this.listener != null) {
			this.listener.onDone();
		}

	}

	/**
	 * Returns at once; the worker exports, uploads the data keyed on the first level's seed and
	 * start time, and reports the result through handleResponse.
	 */
	public void startExport(GameContext state) {
		if (!syncRunning.compareAndSet(false, true)) {
			if (this.listener != null) {
				this.listener.onError(2);
			}
		} else {
			final GameContext capturedState = state;
			new Thread() {
				public void run() {
					String response = null;
					try {
						String exported = CloudSync.this.exportData(capturedState);
						if (exported != null) {
							response = CloudSync.this.uploadData(capturedState.levels[0].seed, capturedState.levels[0].startTime, 2, exported);
						}
					} catch (Exception e) {
						// An export or upload exception leaves response null, which handleResponse
						// reports as onError(0).
						e.printStackTrace();
					}

					// Cleared before the listener is notified, so a callback may start another
					// sync.
					CloudSync.syncRunning.set(false);
					// handleResponse has already reported any failure, so only a reply with the
					// success prefix leads to onDone.
					if (!CloudSync.this.handleResponse(response) && CloudSync.this.listener != null) {
						CloudSync.this.listener.onDone();
					}

				}
			}.start();
		}
	}

	/**
	 * random is sent as the lookup value, and the reply is imported on the worker thread.
	 */
	public void startImport(GameContext state, String random) {
		if (!syncRunning.compareAndSet(false, true)) {
			if (this.listener != null) {
				this.listener.onError(2);
			}
		} else {
			final GameContext capturedState = state;
			final String capturedRandom = random;
			(new Thread() {
				public void run() {
					String response = null;
					try {
						response = CloudSync.this.fetchData(capturedRandom, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// On failure the listener has already been told. Otherwise any exception
					// thrown by importData, including a bad version or level count, is reported as
					// onError(0).
					if (CloudSync.this.handleResponse(response)) {
						CloudSync.syncRunning.set(false);
					} else {
						try {
							CloudSync.this.importData(capturedState, response);
						} catch (Exception e) {
							if (CloudSync.this.listener != null) {
								CloudSync.this.listener.onError(0);
							}
						}

						CloudSync.syncRunning.set(false);
					}
				}
			}).start();
		}
	}

	/**
	 * Layout: version 2, the level count and each level's data, then two score tables, each a
	 * count plus one int per level (-1 when the level has no hits), then the player name in
	 * modified UTF-8. The bytes are finally turned into text with RandomUtil.toText. 1200 is only
	 * the buffer's starting size.
	 */
	public String exportData(GameContext state) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(1200);
		DataOutputStream output = new DataOutputStream(buffer);
		output.writeInt(2);
		int i = state.levels.length;
		output.writeInt(i);

		for(i = 0; i < state.levels.length; ++i) {
			state.levels[i].writeTo(output);
		}

		output.writeInt(LevelCodec.levelCount(0));

		for(i = 0; i < LevelCodec.levelCount(0); ++i) {
			if (state.getLevelScores(0).hasHits(i)) {
				output.writeInt(state.getLevelScores(0).getMaxCount(i));
			} else {
				output.writeInt(-1);
			}
		}

		output.writeInt(LevelCodec.levelCount(4));

		for(i = 0; i < LevelCodec.levelCount(4); ++i) {
			if (state.getLevelScores(4).hasHits(i)) {
				output.writeInt(state.getLevelScores(4).getMaxCount(i));
			} else {
				output.writeInt(-1);
			}
		}

		output.writeUTF(state.prefs.getPlayerName());
		output.flush();
		return RandomUtil.toText(buffer.toByteArray());
	}

	/**
	 * Posts a "get" request; when the request throws, it sets offline and returns null.
	 */
	public String fetchData(String random, int version) {
		String response = null;

		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("key", "YOUR_SYNC_KEY");
			params.put("random", "" + random);
			params.put("verId", "" + version);
			params.put("task", "get");
			HttpRequest request = new HttpRequest("http://sync.example/synchro.php", params);
			response = request.fetchPost();
		} catch (Exception ex) {
			this.offline = true;
		}

		return response;
	}

	/**
	 * Posts a "put" request carrying the encoded body; when the request throws, it sets offline
	 * and returns null, like fetchData.
	 */
	public String uploadData(long seed, long startTime, int version, String body) {
		String response = null;

		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("key", "YOUR_SYNC_KEY");
			params.put("random", "" + seed);
			params.put("timestamp", "" + startTime);
			params.put("data", body);
			params.put("verId", "" + version);
			params.put("task", "put");
			HttpRequest request = new HttpRequest("http://sync.example/synchro.php", params);
			response = request.fetchPost();
		} catch (Exception ex) {
			this.offline = true;
		}

		return response;
	}

	/**
	 * Returns true when the reply is a failure that has already been reported: null or an unknown
	 * prefix gives code 0, and "ERR1" gives code 1. False means the reply starts with "oKPs" and
	 * can be imported.
	 */
	protected boolean handleResponse(String response) {
		if (response == null) {
			if (this.listener != null) {
				this.listener.onError(0);
			}

			return true;
		} else if (response.startsWith("ERR1")) {
			if (this.listener != null) {
				this.listener.onError(1);
			}

			return true;
		} else if (!response.startsWith("oKPs")) {
			if (this.listener != null) {
				this.listener.onError(0);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Codes this class passes to onError: 0 for a missing or bad reply or a failed import, 1 for
	 * an "ERR1" reply, 2 when another sync is already running.
	 */
	public interface Listener {
		void onDone();

		void onError(int code);
	}
}
