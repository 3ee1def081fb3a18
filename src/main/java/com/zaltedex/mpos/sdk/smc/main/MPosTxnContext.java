/*
 * Drives one mPOS transaction through a chain of states, each running a processor and choosing the
 * next state from its result. The context holds the per-transaction data: the transaction, the
 * callback, the retry counter and the _needWaitPwd flag. The state objects in StateRegistry are
 * shared and act only through the context. Each transition exits the current state, sets the next
 * one and calls its entry, so a run started by enterStartState nests on one call stack. The usual
 * path is Init, DeviceChecking, ReversalChecking, optionally PreReversaling, Swiping, optionally
 * WaitPwd, Trading and Success; failures and post-trade reversals end in Failed.
 */
package com.zaltedex.mpos.sdk.smc.main;

import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.processor.main.MPosMainTxn;
import com.zaltedex.mpos.sdk.processor.main.ProcessorFactory;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.smc.TxnHandler;
import com.zaltedex.mpos.sdk.smc.statemachine.FSMContext;
import com.zaltedex.mpos.sdk.smc.statemachine.State;
import com.zaltedex.mpos.sdk.smc.statemachine.StateUndefinedException;
import com.zaltedex.mpos.sdk.smc.statemachine.TransitionUndefinedException;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;

public class MPosTxnContext extends FSMContext {
	private static final String TAG = "MPosTxnContext";
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 9026660454175462668L;

	/**
	 * Prefixes the message with the state's name; both reversal states carry the name REVERSALING,
	 * so their log lines look alike.
	 */
	private static String getLog(MPosState state, String msg) {
		return String.format("%s %s", state.getName(), msg);
	}

	/**
	 * 重试次数
	 */
	private transient int retryCount = 0;
	/**
	 * When true, a successful Swiping moves to WaitPwd instead of Trading; only the three-argument
	 * constructor sets it.
	 */
	private boolean _needWaitPwd = false;
	/**
	 * Transient, like retryCount: after deserialization this is null and retryCount is 0, so a
	 * transaction has to be set again through setMPosTxn before the machine runs.
	 */
	private transient MPosTxn _mposTxn;
	/**
	 * Receives progress codes, the final response and, in WaitPwd, the request; Success, Failed
	 * and WaitPwd check it for null, while the other states call it without a check.
	 */
	private TxnHandler _callback;

	/**
	 * Starts in StateRegistry.init with _needWaitPwd false; nothing runs until enterStartState is
	 * called.
	 */
	public MPosTxnContext(MPosTxn mposTxn, TxnHandler callback) {
		super(StateRegistry.init);
		this._mposTxn = mposTxn;
		this._callback = callback;
	}

	/**
	 * Same as the first constructor, but takes _needWaitPwd from the flag.
	 */
	public MPosTxnContext(MPosTxn mposTxn, TxnHandler callback, boolean onlyForSettle) {
		super(StateRegistry.init);
		this._mposTxn = mposTxn;
		this._callback = callback;
		this._needWaitPwd = onlyForSettle;
	}

	/**
	 * Lets the run begin at a chosen state instead of init; _needWaitPwd stays false.
	 */
	public MPosTxnContext(MPosTxn mposTxn, MPosState state, TxnHandler callback) {
		super(state);
		this._mposTxn = mposTxn;
		this._callback = callback;
	}

	@Override
	public void enterStartState() {
		// Runs the current state's entry, which processes it and, through the chained transitions,
		// usually goes on until Success, Failed or WaitPwd has been entered before this call
		// returns.
		getState().entry(this);
	}

	public MPosTxn getMposTxn() {
		return _mposTxn;
	}

	public boolean getNeedWaitPwd() {
		return _needWaitPwd;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @return the state
	 */
	public MPosState getState() {
		// Throws StateUndefinedException instead of returning null; the cast relies on every state
		// set on this context being an MPosState, as all StateRegistry entries are.
		if (_state == null) {
			throw new StateUndefinedException();
		} else {
			return (MPosState) _state;
		}
	}

	/**
	 * 递增重试次数
	 */
	public void incrementRetryTimes() {
		// The counter lives on the context, not on the shared state objects, and MPosState.entry
		// compares it with the current state's getRetryMaxTimes.
		retryCount++;
	}

	/**
	 * These entry points record the transition name in _transition for the duration of the call,
	 * then reset it to an empty string, so that handle() can name it in its exception. State
	 * methods called from entry dispatch directly on the state and do not pass through here.
	 */
	public void onFail() {
		this._transition = "onFail";
		getState().onFail(this);
		this._transition = "";
	}

	/**
	 * 重试
	 */
	public void onRetry() {
		this._transition = "onRetry";
		getState().onRetry(this);
		this._transition = "";
	}

	public void onReversal() {
		this._transition = "onReversal";
		getState().onReversal(this);
		this._transition = "";
	}

	public void onSucc() {
		this._transition = "onSucc";
		getState().onSucc(this);
		this._transition = "";
	}

	public void setMPosTxn(MPosTxn posTxn) {
		// Rejects null, since every state's processing and callbacks read this transaction.
		if (posTxn == null) {
			throw new NullPointerException("null owner");
		} else {
			this._mposTxn = posTxn;
		}
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * POS状态定义
	 * 
	 */
	public static abstract class MPosState extends State {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = -4421445629650944825L;
		/**
		 * Never assigned, so the default limit is 0, meaning no retries; subclasses change the
		 * limit by overriding getRetryMaxTimes.
		 */
		private int reTryMaxTimes = 0;
		/**
		 * The enum value that selects the processor in entry and supplies the state's name and
		 * code.
		 */
		private MPosTxnState state;

		protected MPosState(MPosTxnState state) {
			super(state.getName(), state.getCode());
			this.state = state;
		}

		protected void entry(MPosTxnContext context) {
			log("entry");

			// 获取处理器
			TxnProcessor processor = ProcessorFactory.createProcessor(this.state);
			if (processor == null) {
				log("processor null");
				onFail(context);
				return;
			}
			// 根据返回码，流转
			ProcessCode processCode = processor.process(context.getMposTxn());
			if (ProcessCode.SUCC == processCode) {
				context.setRetryCount(0);
				onSucc(context);
			} else if (ProcessCode.REVERSAL == processCode) {
				onReversal(context);
			} else {
				// Worked example with a limit of 2: the first failure raises the count to 1, and 1
				// < 2, so onRetry re-enters the same state. The second failure raises it to 2,
				// which is no longer below 2, so the count is reset and onFail runs. A limit of 2
				// therefore allows two attempts in total. With a limit of 0 the count is left
				// alone and onFail runs at once.
				boolean canRetry = this.getRetryMaxTimes() > 0;
				if (canRetry) {
					context.incrementRetryTimes();
					if (context.getRetryCount() < this.getRetryMaxTimes()) {
						onRetry(context);
						return;
					}
					// The count is reset when retries run out and on success, so it does not carry
					// into later states.
					context.setRetryCount(0);
				}
				onFail(context);
			}
		}

		/**
		 * Only logs; every transition below calls it on the state being left before setState.
		 */
		protected void exit(MPosTxnContext context) {
			log("exit");
		}

		/**
		 * 重试上限，默认为0,即，不需要重试
		 */
		protected int getRetryMaxTimes() {
			return reTryMaxTimes;
		}

		public MPosTxnState getState() {
			return this.state;
		}

		/**
		 * Requires the transaction to be an MPosMainTxn; any other type makes the cast throw
		 * ClassCastException.
		 */
		protected TransCode getTransCode(MPosTxnContext context) {
			return ((MPosMainTxn) context.getMposTxn()).getTransCode();
		}

		/**
		 * Default for any transition a subclass does not override. It throws, so a processor
		 * result with no matching override (for example REVERSAL in Init, DeviceChecking or
		 * Swiping) aborts the run with TransitionUndefinedException.
		 */
		protected void handle(MPosTxnContext context) {
			throw new TransitionUndefinedException("State: " + (context.getState().getName()) + ", Transition: "
					+ context.getTransition());
		}

		/**
		 * Writes each message twice: once as a plain debug line and once under the TRADE label.
		 */
		protected void log(String msg) {
			Logger2.logDebug(TAG, MPosTxnContext.getLog(this, msg));
			Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, TAG, this.getName(), msg);
		}

		/**
		 * Each base transition only logs and throws; subclasses replace the ones they support with
		 * the exit, setState, entry sequence.
		 */
		protected void onFail(MPosTxnContext context) {
			log("onFail");
			handle(context);
		}

		/**
		 * 重试
		 */
		protected void onRetry(MPosTxnContext context) {
			log("onRetry");
			handle(context);
		}

		protected void onReversal(MPosTxnContext context) {
			log("onReversal");
			handle(context);
		}

		protected void onSucc(MPosTxnContext context) {
			log("onSucc");
			handle(context);
		}
	}

	/**
	 * 成功
	 * 
	 */
	private static final class Success extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = -1603586161555344097L;

		protected Success(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			log("entry");
			if (context._callback != null) {
				context._callback.onResponse(context.getMposTxn().getResponse());
			}
		}
	}

	/**
	 * 交易后冲正
	 * 
	 */
	private static final class PostReversaling extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = 4222128089871647691L;

		protected PostReversaling(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			// Reports the reversal code before processing; each retry re-enters here and reports
			// it again.
			context._callback.onBizCode(TxnBizCode.POS_REVERSAL_ING);
			super.entry(context);
		}

		@Override
		protected final int getRetryMaxTimes() {
			// Two attempts in total, by the counting in MPosState.entry.
			return 2;
		}

		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_REVERSAL_FAIL);
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		/**
		 * 重试
		 */
		@Override
		protected final void onRetry(MPosTxnContext context) {
			// Re-enters the same shared state object, which runs the processor again with the
			// count already raised.
			context.getState().exit(context);
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.setState(StateRegistry.postReversaling);
			context.getState().entry(context);
		}

		/**
		 * 失败
		 */
		@Override
		protected final void onReversal(MPosTxnContext context) {
			// A REVERSAL result here ends in Failed with POS_TRADE_FAILED rather than starting
			// another reversal.
			log("onReversal");
			context.getState().exit(context);
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_TRADE_FAILED);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}
	}

	/**
	 * 交易中
	 * 
	 */
	private static final class Trading extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = 6984675896805507594L;

		protected Trading(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			// Maps the transaction code to a progress code; QUERY reports the same code as
			// CONSUME.
			TxnBizCode bizCode = null;
			TransCode transCode = getTransCode(context);
			if (TransCode.CONSUME == transCode || TransCode.QUERY == transCode) {
				bizCode = TxnBizCode.POS_CONSUME;
			} else if (TransCode.CONSUME_CANCEL == transCode) {
				bizCode = TxnBizCode.POS_REVOCATION;
			} else if (TransCode.REFUND == transCode) {
				bizCode = TxnBizCode.POS_REFUND;
			} else if (TransCode.TRANSFER == transCode) {
				bizCode = TxnBizCode.POS_TRANSFER;
			}

			// Unlisted codes, REVERSAL among them, never reach the processor: the run reports
			// POS_UNKNOWN_TRADE and ends in Failed. The current state is already Trading here, so
			// exit runs on this state.
			if (bizCode == null) {
				log("entry");
				context._callback.onBizCode(TxnBizCode.POS_UNKNOWN_TRADE);
				context.getState().exit(context);
				context.setState(StateRegistry.failed);
				context.getState().entry(context);
			} else {
				context._callback.onBizCode(bizCode);
				super.entry(context);
			}
		}

		/**
		 * 失败--> 失败
		 */
		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_TRADE_FAILED);
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onReversal(MPosTxnContext context) {
			log("onReversal");
			Logger2.logDebug("tester01", "aaaaaa-冲正...");
			context.getState().exit(context);
			context.setState(StateRegistry.postReversaling);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(StateRegistry.success);
			context.getState().entry(context);
		}
	}

	private static final class Swiping extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = -4914341608072777078L;

		protected Swiping(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			context._callback.onBizCode(TxnBizCode.POS_SWIPE_CARD_ING);
			super.entry(context);
		}

		@Override
		protected final int getRetryMaxTimes() {
			// No retries: a failed swipe goes straight to onFail.
			return 0;
		}

		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			// Keeps the IC-card failure notice if it is already set; any other notice is replaced
			// by POS_SWIPE_CARD_FAILED.
			if (((MPosMainTxn) context.getMposTxn()).getBizNotice() != TxnBizCode.POS_IC_CARD_SWIPE_CARD_FAILED) {
				((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_SWIPE_CARD_FAILED);
			}
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		/**
		 * 重试
		 */
		@Override
		protected final void onRetry(MPosTxnContext context) {
			context.getState().exit(context);
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.setState(StateRegistry.swiping);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);
			// _needWaitPwd, fixed when the context was built, decides between WaitPwd and Trading.
			if (context.getNeedWaitPwd()) {
				context.setState(StateRegistry.waitPwd);
			} else {
				context.setState(StateRegistry.trading);
			}
			context.getState().entry(context);
		}
	}

	private static final class PreReversaling extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = 8810527929774083280L;

		protected PreReversaling(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			context._callback.onBizCode(TxnBizCode.POS_REVERSAL_ING);
			super.entry(context);
		}

		@Override
		protected final int getRetryMaxTimes() {
			return 2;
		}

		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			context.getState().exit(context);
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_REVERSAL_FAIL);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		/**
		 * 重试
		 */
		@Override
		protected final void onRetry(MPosTxnContext context) {
			context.getState().exit(context);
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.setState(StateRegistry.preReversaling);
			context.getState().entry(context);
		}

		@Override
		protected final void onReversal(MPosTxnContext context) {
			log("onReversal");
			context.getState().exit(context);
			// A REVERSAL result during this reversal ends in Failed without setting a notice, so
			// Failed reports the notice already set. When entered from ReversalChecking, that is
			// POS_CHECK_LAST_REVERSAL_FAIL, unless it has changed since.
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);

			// A transaction whose code is REVERSAL reports POS_REVERSAL_SUCCESS and finishes here
			// in Success; any other code continues to Swiping.
			boolean isReversalTrans = TransCode.REVERSAL == getTransCode(context);
			if (isReversalTrans) {
				context._callback.onBizCode(TxnBizCode.POS_REVERSAL_SUCCESS);
				context.setState(StateRegistry.success);
			} else {
				context.setState(StateRegistry.swiping);
			}
			context.getState().entry(context);
		}
	}

	/**
	 * 检查是否有未完成冲正
	 * 
	 */
	private static final class ReversalChecking extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = 2914347847720365063L;

		protected ReversalChecking(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			context._callback.onBizCode(TxnBizCode.POS_CHECK_LAST_REVERSAL);
			super.entry(context);
		}

		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_CHECK_LAST_REVERSAL_FAIL);
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		@Override
		protected final void onReversal(MPosTxnContext context) {
			log("onReversal");

			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_CHECK_LAST_REVERSAL_FAIL);
			context.getState().exit(context);
			context.setState(StateRegistry.preReversaling);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);

			// A REVERSAL transaction whose check returns SUCC goes to Success without reporting
			// POS_REVERSAL_SUCCESS; other codes go on to Swiping.
			boolean isReversalTrans = TransCode.REVERSAL == getTransCode(context);
			if (isReversalTrans) {
				context.setState(StateRegistry.success);
			} else {
				context.setState(StateRegistry.swiping);
			}
			context.getState().entry(context);
		}
	}

	/**
	 * 设备检查中
	 * 
	 */
	private static final class DeviceChecking extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = -4513557478185544253L;

		protected DeviceChecking(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			context._callback.onBizCode(TxnBizCode.POS_DEVICE_CHECK);
			super.entry(context);
		}

		@Override
		protected final int getRetryMaxTimes() {
			return 2;
		}

		@Override
		protected final void onFail(MPosTxnContext context) {
			log("onFail");
			MPosMainTxn posTxn = (MPosMainTxn) context.getMposTxn();
			// Fills in POS_DEVICE_INVALID only when no notice is set, so a notice set earlier
			// survives.
			if (posTxn.getBizNotice() == null) {
				posTxn.setBizNotice(TxnBizCode.POS_DEVICE_INVALID);
			}
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		/**
		 * 重试
		 */
		@Override
		protected final void onRetry(MPosTxnContext context) {
			context.getState().exit(context);
			log(String.format("onRetry:%d/%d", context.getRetryCount(), getRetryMaxTimes()));
			context.setState(StateRegistry.deviceChecking);
			context.getState().entry(context);
		}

		@Override
		protected final void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(StateRegistry.reversalChecking);
			context.getState().entry(context);
		}
	}

	/**
	 * 初始化状态
	 * 
	 */
	private static class Init extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = -8156816534146876339L;

		protected Init(MPosTxnState state) {
			super(state);
		}

		@Override
		protected void entry(MPosTxnContext context) {
			super.entry(context);
		}

		@Override
		protected void onFail(MPosTxnContext context) {
			log("onFail");
			((MPosMainTxn) context.getMposTxn()).setBizNotice(TxnBizCode.POS_DEVICE_INVALID);
			context.getState().exit(context);
			context.setState(StateRegistry.failed);
			context.getState().entry(context);
		}

		@Override
		protected void onSucc(MPosTxnContext context) {
			log("onSucc");
			context.getState().exit(context);
			context.setState(StateRegistry.deviceChecking);
			context.getState().entry(context);
		}
	}

	/**
	 * 失败
	 * 
	 */
	private static final class Failed extends MPosState {
		/**
		 * 序列化ID
		 */
		private static final long serialVersionUID = 6242049355784426557L;

		protected Failed(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			log("entry");
			if (context._callback != null) {
				MPosTxn posTxn = context.getMposTxn();
				context._callback.onResponseCode(posTxn.getResponse(),
						posTxn instanceof MPosMainTxn ? ((MPosMainTxn) posTxn).getBizNotice() : null);
			}
		}
	}

	/**
	 * 状态注册中心
	 * 
	 */
	public static final class StateRegistry {
		/**
		 * One instance per state, shared by every context; the fields of each instance stay fixed,
		 * and per-transaction data lives on the context.
		 */
		public static final MPosState init = new Init(MPosTxnState.INIT);
		// 检查外设
		public static final MPosState deviceChecking = new DeviceChecking(MPosTxnState.DEVICE_CHECKING);
		// 检查冲正
		public static final MPosState reversalChecking = new ReversalChecking(MPosTxnState.REVERSAL_CHECKING);
		// 交易前冲正
		public static final MPosState preReversaling = new PreReversaling(MPosTxnState.PRE_REVERSALING);
		// 卡片刷卡状态
		public static final MPosState swiping = new Swiping(MPosTxnState.SWIPING);
		/**
		 * Entered from Swiping only when _needWaitPwd is true.
		 */
		public static final MPosState waitPwd = new WaitPwd(MPosTxnState.WAIT_PWD);
		// 交易中
		public static final MPosState trading = new Trading(MPosTxnState.TRADING);
		// 交易后冲正
		public static final MPosState postReversaling = new PostReversaling(MPosTxnState.POST_REVERSALING);
		// 成功
		public static final MPosState success = new Success(MPosTxnState.SUCCESS);
		// 失败
		public static final MPosState failed = new Failed(MPosTxnState.FAILED);

	}

	private static final class WaitPwd extends MPosState {
		protected WaitPwd(MPosTxnState state) {
			super(state);
		}

		@Override
		protected final void entry(MPosTxnContext context) {
			if (context._callback != null) {
				MPosTxn posTxn = context.getMposTxn();

				if (posTxn instanceof MPosMainTxn) {
					context._callback.onRequest(((MPosMainTxn) posTxn).getRequest());
				} else {
					context._callback.onBizCode(TxnBizCode.POS_TRADE_FAILED);
					context.getState().exit(context);
					context.setState(StateRegistry.failed);
					context.getState().entry(context);
				}
			}

		}

	}

}
