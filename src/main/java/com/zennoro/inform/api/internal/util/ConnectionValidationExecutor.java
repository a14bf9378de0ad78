package com.zennoro.inform.api.internal.util;

import com.google.common.base.Stopwatch;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Validates one set of credentials against several arrays in parallel. The caller waits on
 * validationDoneSignal, which is counted down once all jobs finish or LOGIN_TIMEOUT expires,
 * whichever comes first.
 */
class ConnectionValidationExecutor implements Runnable {
	// upper bound on the number of parallel validation threads
	private static final int MAX_JOBS = 32;

	/**
	 * Login timeout in seconds. It bounds the total wait for all jobs, not the wait per array.
	 */
	public final static long LOGIN_TIMEOUT = ServerConfig.getValueAsInteger("login.timeout", 25, 25, null);

	private Thread thread = null;
	/**
	 * Both maps are concurrent because every ValidationJob thread writes into them at the same
	 * time.
	 */
	private Map<String, TPDArrayUser> arrayWwn2user = null;
	private Map<String, Pair<Integer, String>> arrayIp2error = null;
	private CountDownLatch validationDoneSignal = null;

	private List<ValidationJob> validationJobs = null;
	private CountDownLatch jobsDoneSignal = null;

	ConnectionValidationExecutor(CountDownLatch validationDoneSignal) {
		arrayWwn2user = new ConcurrentHashMap<>();
		arrayIp2error = new ConcurrentHashMap<>();
		validationJobs = new ArrayList<>();
		this.validationDoneSignal = validationDoneSignal;
	}

	/**
	 * The response wraps the live maps. If it is taken after a timeout, jobs still running can
	 * keep adding entries to it.
	 */
	TPDUserValidateResponse getValidateResponse() {
		return new TPDUserValidateResponse(arrayWwn2user, arrayIp2error);
	}

	/**
	 * Spreads the arrays round-robin over at most MAX_JOBS threads. For example, 70 arrays give 32
	 * jobs, and jobs 0 to 5 get three arrays each. An empty list creates no jobs, so the latch
	 * starts at zero and run() returns at once.
	 */
	void startValidation(List<TPDCommInfo> allCommInfo, final String username, final String password,
			final TPDAuthenticationMethod authMethod, final Predicate<TPDCommInfo> arrayFilter) {
		// create jobs
		// ValidationJob is a Thread so copy is unnecessary at this point
		for (int i = 0; i < MAX_JOBS && i < allCommInfo.size(); ++i) {
			validationJobs.add(new ValidationJob(username, password, authMethod, false, arrayFilter));
		}
		// add arrays to job
		int jobIndex = 0;
		// Round-robin assignment. The index wraps to 0 once it reaches the job count, so no job
		// gets more than one array above another.
		for (TPDCommInfo commInfo : allCommInfo) {
			validationJobs.get(jobIndex++).addCommInfo(commInfo);
			if (jobIndex == validationJobs.size()) {
				jobIndex = 0;
			}
		}
		// start this as a separate thread
		jobsDoneSignal = new CountDownLatch(validationJobs.size());
		// The latch must exist before the thread starts, because jobs count it down as soon as
		// they finish.
		thread = new Thread(this);
		thread.setName("TPD ConnectionValidationExecutor");
		thread.start();
	}

	/**
	 * Re-validates the stored session credentials on a single array, using one job per credential.
	 * Connectivity checks are skipped and every array passes the filter. If every credential is a
	 * local admin, no jobs are made and the latch is zero.
	 */
	void startValidation(final TPDCommInfo commInfo, Set<TPDSessionCredentials> creds) {
		for (TPDSessionCredentials cred : creds) {
			// Do not need to re-login with local admins
			if (!cred.isLocalAdmin()) {
				// ValidationJob is a Thread so copy is unnecessary at this point
				ValidationJob job = new ValidationJob(cred.getUsername(), cred.getPassword(), cred.getAuthMethod(),
						true, (info) -> true);
				job.addCommInfo(commInfo);
				validationJobs.add(job);
			}
		}
		// start this as a separate thread
		jobsDoneSignal = new CountDownLatch(validationJobs.size());
		thread = new Thread(this);
		thread.setName("TPD ConnectionValidationExecutor");
		thread.start();
	}

	@Override
	public void run() {
		// start validation in distributed threads
		for (ValidationJob job : validationJobs) {
			job.start();
		}
		try {
			// The await result is ignored, so on timeout the jobs keep running while the caller is
			// released anyway.
			jobsDoneSignal.await(LOGIN_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.getLogger(ConnectionValidationExecutor.class).error(e.getMessage(), e);
		}
		// signal back the in-line thread that were interested
		// and we are done
		validationDoneSignal.countDown();
	}

	private class ValidationJob extends Thread {
		private List<TPDCommInfo> commInfos = new ArrayList<>();
		private String username;
		private String password;
		private TPDAuthenticationMethod authMethod;
		private Predicate<TPDCommInfo> arrayFilter;
		private boolean skipConnectivityChecks;

		ValidationJob(String username, String password, TPDAuthenticationMethod authMethod,
				boolean skipConnectivityChecks, Predicate<TPDCommInfo> arrayFilter) {
			this.username = username;
			this.password = password;
			this.authMethod = authMethod;
			this.skipConnectivityChecks = skipConnectivityChecks;
			this.arrayFilter = arrayFilter;
		}

		void addCommInfo(TPDCommInfo commInfo) {
			commInfos.add(commInfo);
		}

		@Override
		public void run() {
			try {
				for (TPDCommInfo commInfo : commInfos) {
					Stopwatch sw = Stopwatch.createStarted();
					validateUserOnArray(commInfo);
					Metrics.manualRecord("ValidationJob:validateUserOnArray", sw);
					Metrics.manualRecord("ValidationJob:validateUserOnArray:" + commInfo.getConnectionIP(), sw);
				}
			} finally {
				// Done in finally, so a job that throws still counts down and the executor does
				// not wait the full timeout for it.
				jobsDoneSignal.countDown();
			}
		}

		/**
		 * Each array ends up either in arrayWwn2user (keyed by array UID) or in arrayIp2error
		 * (keyed by connection IP). When validateUser returns null and throws nothing, it is in
		 * neither.
		 */
		private void validateUserOnArray(TPDCommInfo commInfo) {
			try {
				// The thread is renamed per array, so thread dumps show which array is being
				// validated.
				setName("TPD ValidationJob:" + commInfo.getConnectionIP());
				// the array must be in connected state
				// check user in the array only while array connected
				// if not, return a unable to connect message for the array and
				// continue with the next
				if (!skipConnectivityChecks) {
					TPDStorageArray array = (TPDStorageArray) TPDDataStore.getInstance().get(commInfo.getArrayUID());
					// array may not have made it into the datastore yet.
					if (array == null) {
						Pair<Integer, String> error = Pair.of(503, "No connection available. Array not present yet");
						arrayIp2error.put(commInfo.getConnectionIP(), error);
						return;
					}
					if (array.getConnectionState() != TPDConnectionState.CONNECTED) {
						Pair<Integer, String> error = Pair.of(503,
								"No connection available.  Array not in connected state yet");
						arrayIp2error.put(commInfo.getConnectionIP(), error);
						return;
					}
					// This check runs only after the array is known to exist and be connected, so
					// those two errors take precedence over this one.
					if (!arrayFilter.test(commInfo)) {
						Pair<Integer, String> error = Pair.of(503,
								"No connection available.  Trusted Credential not in connected state yet");
						arrayIp2error.put(commInfo.getConnectionIP(), error);
						return;
					}

				}
				// connect to array and validate the user/password
				TPDArrayUser user = TPDConnectorFactory.validateUser(commInfo, username, password, authMethod);
				// add the user
				if (user != null) {
					TPDUserSessionDataTracker userSessionTracker = TPDTclDataTrackerFactory.getInstance()
							.getUserSessionTracker(commInfo.getArrayUID());
					// it may be null during a race condition, due to array just recently connection
					// association is unimportant during this edge case. Technically there is another
					// slight race condition where the topic is gone by the time the internalOnAdd gets
					// hit, and should either act as if we're already subscribed, or if we are establishing
					// the first association for the array, then we can just let internalOnAdd happen,
					// because other sessions are waiting.
					if (userSessionTracker != null) {
						userSessionTracker.addSessionArrayUser(new TPDSessionCredentials(username, password, authMethod),
								user);
					}
					// The user is recorded even when no session tracker exists yet.
					arrayWwn2user.put(commInfo.getArrayUID(), user);
				}
			} catch (TPDException ex) {
				// A handshake failure is reported as 542 no matter what the exception message
				// says.
				if (ex.getCause() instanceof SSLHandshakeException) {
					Pair<Integer, String> error = Pair.of(542, "SSL handshake error");
					arrayIp2error.put(commInfo.getConnectionIP(), error);
					return;
				}

				String exText = ex.getRawMessage();
				// Errors are classified by matching words in the message, case-insensitively. "too
				// many connections" maps to 503, "invalid user/password" maps to 401, and anything
				// else maps to 542. The order matters if a message contains both sets of words.
				if (containsAll(exText, "too many", "connections")) {
					Pair<Integer, String> error = Pair.of(503, exText);
					arrayIp2error.put(commInfo.getConnectionIP(), error);
				} else if (containsAll(exText, "invalid", "user", "password")) {
					Pair<Integer, String> error = Pair.of(401, exText);
					arrayIp2error.put(commInfo.getConnectionIP(), error);
				} else {
					Pair<Integer, String> error = Pair.of(542, exText);
					arrayIp2error.put(commInfo.getConnectionIP(), error);
				}
			}
		}

		/**
		 * True only if every token appears somewhere in orig, in any order. Tokens must be
		 * lowercase, because only orig is lowercased. A null orig throws.
		 */
		private boolean containsAll(String orig, String... tokens) {
			String lower = orig.toLowerCase();
			for (String token : tokens) {
				if (!lower.contains(token)) {
					return false;
				}
			}
			return true;
		}
	}
}
