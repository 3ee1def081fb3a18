/*
 * Drives one transaction through a fixed sequence of steps, PACKAGING through TXN_FILE_REMOVING,
 * ending in SUCCESS, FAILED or UNKNOWN. Each step is a shared static MPosSubState. Its entry runs
 * that step's processor on the context's MPosTxn and maps the resulting ProcessCode to onSucc,
 * onRetry, onFail or onUnkown. The chosen handler exits the current state, sets the next state on
 * the context and calls that state's entry. So a single enterStartState call runs the whole chain
 * as nested calls until it reaches a terminal state whose entry does no processing. The
 * transaction and the retry count live on the context, because every context shares the same state
 * objects.
 */
package com.zaltedex.mpos.sdk.smc.sub;

import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.sub.MPosSubTxn;
import com.zaltedex.mpos.sdk.processor.sub.ProcessorFactory;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.smc.statemachine.FSMContext;
import com.zaltedex.mpos.sdk.smc.statemachine.State;
import com.zaltedex.mpos.sdk.smc.statemachine.StateUndefinedException;
import com.zaltedex.mpos.sdk.smc.statemachine.TransitionUndefinedException;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;

public class MPosTxnSubContext extends FSMContext {

	private static final String TAG = "MPosTxnSubContext";

	/**
	 * Auto-generated serial version.
	 */
	private static final long serialVersionUID = 7429872506536783762L;

	/**
	 * Only sets the start state to packaging and stores the transaction; no processing happens
	 * until enterStartState is called.
	 */
	public MPosTxnSubContext(MPosTxn mposTxn) {
		super(SubStates.packaging);
		this._mposTxn = mposTxn;
	}

	/**
	 * One instance per step, shared by all contexts and never replaced. Codes 0 to 6 are
	 * processing steps, and 97 to 99 are the terminal outcomes.
	 */
	protected static final class SubStates {

		public static MPosSubState packaging = new Packaging(MPosTxnSubState.PACKAGING);
		public static MPosSubState macCalcing = new MacCalcing(MPosTxnSubState.MAC_CALCING);
		public static MPosSubState txnFileSaving = new TxnFileSaving(MPosTxnSubState.TXN_FILE_SAVING);
		public static MPosSubState trading = new Trading(MPosTxnSubState.TRADING);
		public static MPosSubState macChecking = new MacChecking(MPosTxnSubState.MAC_CHECKING);
		public static MPosSubState respChecking = new RespChecking(MPosTxnSubState.RESP_CHECKING);
		public static MPosSubState txnFileRemoving = new TxnFileRemoving(MPosTxnSubState.TXN_FILE_REMOVING);

		public static MPosSubState unknown = new Unknown(MPosTxnSubState.UNKNOWN);
		public static MPosSubState success = new Success(MPosTxnSubState.SUCCESS);
		public static MPosSubState failed = new Failed(MPosTxnSubState.FAILED);
	}

	/**
	 * For example, the mac-calculation state logging "entry" gives "MAC_CALCING entry", since the
	 * state name comes from MPosTxnSubState.getName().
	 */
	private static String getLog(MPosSubState subState, String methodName) {
		StringBuffer buff = new StringBuffer();
		buff.append(String.format("%s %s", subState.getName(), methodName));
		return buff.toString();
	}

	/**
	 * Enters the current state.
	 */
	public void enterStartState() {
		// Runs synchronously. It returns only after a terminal state's entry finishes or an
		// exception propagates, and each step or retry adds nested calls to the stack.
		getState().entry(this);
	}

	public MPosTxn getMposTxn() {
		return _mposTxn;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public MPosSubState getState() {
		// _state is null only after clearState. The cast below means any state given to this
		// context must be an MPosSubState.
		if (_state == null) {
			throw new StateUndefinedException();
		}
		return (MPosSubState) _state;
	}

	public void incrementRetryTimes() {
		retryCount++;
	}

	public void onFail() {
		// The transition name is set around the call so that handle can report it in its exception
		// message.
		this._transition = "onFail";
		getState().onFail(this);
		this._transition = "";
	}

	public void onRetry() {
		this._transition = "onRetry";
		getState().onRetry(this);
		this._transition = "";
	}

	public void onSucc() {
		this._transition = "onSucc";
		getState().onSucc(this);
		this._transition = "";
	}

	public void setMPosTxn(MPosTxn mposTxn) {
		// Unlike the constructors, this rejects null, since every processing entry passes the
		// transaction to a processor.
		if (mposTxn == null) {
			throw new NullPointerException("null owner");
		}
		this._mposTxn = mposTxn;
	}

	/**
	 * @param retryCount
	 *            the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Constructor for internal States.
	 */
	protected MPosTxnSubContext(State state, MPosTxn mposTxn) {
		// Unlike the public constructor, this can start in any State, but getState casts it, so it
		// must be an MPosSubState before any event runs.
		super(state);
		this._mposTxn = mposTxn;
	}

	/**
	 * Base for all steps. Every transition handler defaults to handle, which throws, so a step
	 * reacts only to the outcomes its subclass overrides.
	 */
	public static abstract class MPosSubState extends State {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = 8957671527678738283L;

		/**
		 * Never reassigned, so the base getRetryMaxTimes returns 0, and a failure goes straight to
		 * onFail unless a subclass overrides it, as MacCalcing and MacChecking do with 2.
		 */
		private int reTryMaxTimes = 0;

		private MPosTxnSubState status = null;

		protected MPosSubState(MPosTxnSubState status) {
			// The State name and id come from the enum constant, so getName gives for example
			// "TRADING" and getId gives 3.
			super(status.getName(), status.getCode());
			this.status = status;
		}

		protected void entry(MPosTxnSubContext context) {
			log("entry");
			// The processor is chosen by this state's MPosTxnSubState constant and works on the
			// transaction held by the context.
			ProcessCode code = ProcessorFactory.createProcessor(status).process(context.getMposTxn());
			if (ProcessCode.SUCC == code) {
				// Resetting here means the next step that can retry starts its count from zero.
				context.setRetryCount(0);
				onSucc(context);
			} else if (ProcessCode.UNKNOWN == code) {
				// Only RespChecking overrides onUnkown. In the other processing states an UNKNOWN
				// code reaches handle and throws TransitionUndefinedException.
				onUnkown(context);
			} else {
				// 判断是否重试
				int retryMaxTimes = getRetryMaxTimes();
				// Example with a maximum of 2. The first failure raises the count to 1, which is
				// below 2, so the state is entered again. The second failure raises it to 2, the
				// count resets to 0, and onFail runs. A step therefore runs at most twice. The
				// count is kept on the context and is reset to 0 on success.
				if (retryMaxTimes > 0) {
					context.incrementRetryTimes();
					if (context.getRetryCount() < retryMaxTimes) {
						onRetry(context);
						// The retry has already run the rest of the chain through nested calls, so
						// returning here keeps onFail from also running afterwards.
						return;
					} else {
						context.setRetryCount(0);
					}
				}
				// This is reached when a failure cannot be retried, either because the limit is 0
				// or because the count has reached the limit.
				onFail(context);
			}
		}

		/**
		 * Transition handlers call this while the old state is still current, before setState.
		 */
		protected void exit(MPosTxnSubContext context) {
			log("exit");
		}

		protected int getRetryMaxTimes() {
			return reTryMaxTimes;
		}

		public MPosTxnSubState getStatus() {
			return status;
		}

		protected void handle(MPosTxnSubContext context) {
			// The transition text is set only by the context's onFail, onRetry and onSucc
			// wrappers. Handlers reached from entry inside enterStartState report whatever value
			// is current, which is "" from construction.
			throw new TransitionUndefinedException("State: " + context.getState().getName() + ", Transition: "
					+ context.getTransition());
		}

		protected void log(String methodName) {
			// Writes the message twice: once as one formatted debug line and once with the TRADE
			// label and the state name as separate arguments.
			Logger2.logDebug(TAG, MPosTxnSubContext.getLog(this, methodName));
			Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, TAG, getName(), methodName);
		}

		protected void onFail(MPosTxnSubContext context) {
			handle(context);
		}

		protected void onRetry(MPosTxnSubContext context) {
			handle(context);
		}

		protected void onSucc(MPosTxnSubContext context) {
			handle(context);
		}

		protected void onUnkown(MPosTxnSubContext context) {
			handle(context);
		}
	}

	private static final class Packaging extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -4036127395419461669L;

		protected Packaging(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(final MPosTxnSubContext context) {
			log("onFail");
			// Every handler keeps this order: exit the old state, set the new one (which fires the
			// State property change), then call entry on getState(), which now returns the new
			// state.
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.macCalcing);
			context.getState().entry(context);
		}
	}

	private static final class MacCalcing extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -915763577579861177L;

		protected MacCalcing(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(final MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onRetry(MPosTxnSubContext context) {
			// The count printed is the one already incremented by entry, for example
			// "onRetry:1/2".
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.getState().exit(context);
			// Re-enters this same state. setState passes equal old and new values, and
			// PropertyChangeSupport fires no event for equal non-null values, so listeners do not
			// see retries.
			context.setState(SubStates.macCalcing);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.txnFileSaving);
			context.getState().entry(context);
		}

		protected final int getRetryMaxTimes() {
			// This replaces the base value of 0, so the retry path in entry applies to this step.
			return 2;
		}
	}

	/**
	 * 
	 * @describe 保存交易记录
	 * 
	 */
	private static final class TxnFileSaving extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = 824532844740593825L;

		protected TxnFileSaving(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.trading);
			context.getState().entry(context);
		}
	}

	private static final class Trading extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -7881767424204297084L;

		protected Trading(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			// The cast requires the context's transaction to be an MPosSubTxn. A failed CONSUME
			// ends in unknown, and every other transaction code ends in failed.
			TransCode transCode = ((MPosSubTxn) context.getMposTxn()).getRequest().getTransCode();
			if (transCode == TransCode.CONSUME) {
				context.setState(SubStates.unknown);
			} else {
				context.setState(SubStates.failed);
			}
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.macChecking);
			context.getState().entry(context);
		}
	}

	private static final class MacChecking extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -6668265103076252922L;

		protected MacChecking(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			// Applies the same CONSUME rule as Trading: a CONSUME leads to unknown, and all other
			// codes lead to failed.
			TransCode transCode = ((MPosSubTxn) context.getMposTxn()).getRequest().getTransCode();
			if (transCode == TransCode.CONSUME) {
				context.setState(SubStates.unknown);
			} else {
				context.setState(SubStates.failed);
			}
			context.getState().entry(context);
		}

		@Override
		protected final void onRetry(MPosTxnSubContext context) {
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.getState().exit(context);
			context.setState(SubStates.macChecking);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.respChecking);
			context.getState().entry(context);
		}

		/**
		 * As in MacCalcing, overriding the base 0 enables retries of this step.
		 */
		protected final int getRetryMaxTimes() {
			return 2;
		}
	}

	private static final class RespChecking extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = 4476361862556971465L;

		protected RespChecking(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.txnFileRemoving);
			context.getState().entry(context);
		}

		@Override
		protected final void onUnkown(MPosTxnSubContext context) {
			// An UNKNOWN code while checking the response leads to the unknown outcome instead of
			// throwing.
			log("onUnkown");
			context.getState().exit(context);
			context.setState(SubStates.unknown);
			context.getState().entry(context);
		}
	}

	/**
	 * 
	 * @describe 删除交易记录
	 * 
	 */
	private static final class TxnFileRemoving extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = 6097888581043207875L;

		protected TxnFileRemoving(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			// Among the instances in SubStates, this is the only transition into success.
			context.setState(SubStates.success);
			context.getState().entry(context);
		}
	}

	private static final class SignFileUploading extends MPosSubState {

		protected SignFileUploading(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void onFail(MPosTxnSubContext context) {
			log("onFail");
			context.getState().exit(context);
			context.setState(SubStates.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(final MPosTxnSubContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(SubStates.success);
			context.getState().entry(context);
		}
	}

	private static final class Unknown extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = 7601921697102918062L;

		protected Unknown(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void entry(MPosTxnSubContext context) {
			log("entry");
		}
	}

	private static final class Success extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -4240454560121152579L;

		protected Success(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void entry(MPosTxnSubContext context) {
			log("entry");
		}
	}

	private static final class Failed extends MPosSubState {

		/**
		 * Auto-generated serial version UID.
		 */
		private static final long serialVersionUID = -5702896615129673667L;

		protected Failed(MPosTxnSubState subState) {
			super(subState);
		}

		@Override
		protected final void entry(MPosTxnSubContext context) {
			log("entry");

			// 消费、消费撤销交易失败时同步交易文件
			MPosSubTxn txn = (MPosSubTxn) context.getMposTxn();
			TransCode transCode = txn.getRequest().getTransCode();
			// For CONSUME and CONSUME_CANCEL, the transaction file keyed by the response's
			// terminal number is synced. Any exception while building the path or syncing is
			// caught, so reaching failed still completes.
			if ((transCode == TransCode.CONSUME || transCode == TransCode.CONSUME_CANCEL)) {
				PospResponse response = txn.getResponse();
				try {
					FileUtils2.syncFile(FileUtils2.getTransFilePath(response.getTerminalNo()));
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Transient, so a deserialized context holds null here until setMPosTxn is called.
	 */
	private transient MPosTxn _mposTxn;

	/**
	 * Counts failed attempts of the current retrying step. entry resets it on success and when the
	 * limit is reached.
	 */
	private transient int retryCount = 0;
}
