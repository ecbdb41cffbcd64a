/*
 * Shows the signed-in user's Gmail inbox or sent messages in a list, with a detail or compose pane
 * beside it. Pressing a mailbox button, or creating the view, starts a background task. That task
 * builds a Gmail client on first use, lists message ids for the INBOX or SENT label, fetches each
 * message in full and pushes the growing list to the adapter after every fetch. Tapping a row puts
 * a detail fragment into the shared content frame and removes the UNREAD label both locally and on
 * the server. The new, send and reply buttons change visibility as compose or detail panes replace
 * each other, and reply reuses data the detail pane reports back.
 */
package com.dravirio.docentes;

import android.accounts.Account;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
import com.dravirio.docentes.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.StringUtils;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.ModifyMessageRequest;
import com.google.api.services.gmail.model.WatchRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainCommunicationFragment extends Fragment implements CommunicationDetailFragment.OnResponseInfoListener {

	/**
	 * Type keys passed to the load task and the adapter; any value other than LIST_IN_BOX,
	 * compared ignoring case, is handled as the sent list.
	 */
	public static final String LIST_IN_BOX = "list_inbox";
	public static final String LIST_OUT_BOX = "list_outbox";

	/**
	 * Request code used when a recoverable authorization error launches the consent screen.
	 */
	private static final int REQUEST_AUTHORIZATION_GMAIL = 116;
	/**
	 * All scopes are requested together on the credential built in initializeSingOAuth2.
	 */
	private static final String[] SCOPES = {
			       GmailScopes.GMAIL_LABELS,
			       GmailScopes.GMAIL_COMPOSE,
			       GmailScopes.GMAIL_INSERT,
			       GmailScopes.GMAIL_MODIFY,
			       GmailScopes.GMAIL_READONLY,
			       GmailScopes.MAIL_GOOGLE_COM
	};

	/**
	 * Both tags name fragments placed into the same content frame with replace, so at most one of
	 * detail or compose sits there at a time.
	 */
	private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_DETAIL = "tag_fragment_communication_detail";
	private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG = "tag_fragment_communication_new_msg";


	private RecyclerView communicationRecyclerView;
	private Button mailboxInButton;
	private Button mailboxOutButton;

	private Button newMessageButton;
	private Button sendMessageButton;

	private Button responseMessageButton;

	/**
	 * Reply data set by onResponseInfoListener; all three stay null until that callback runs, and
	 * the reply button passes them as they are.
	 */
	private String responseTo;
	private String subjectResponse;
	private String threadIdResponse;

	/**
	 * Shared transport and JSON factory handed to the Gmail client builder.
	 */
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
	/**
	 * Created only when a last signed-in Google account exists; otherwise this and clientGmail
	 * stay null.
	 */
	private GoogleAccountCredential googleAccountCredential;

	private CommunicationRecyclerViewAdapter communicationRecyclerViewAdapter;

	private ProgressBar progressBarView;

	/**
	 * Only one load task is kept; updateList and onPause cancel it before replacing or dropping
	 * it.
	 */
	private LoadGmailAsyncTask loadGmailAsyncTask;
	/**
	 * currentListType is the type being loaded; interruptedListType keeps it across a pause only
	 * when that load had not finished, so onResume can restart it.
	 */
	private String currentListType;
	private String interruptedListType;

	/**
	 * Built lazily on the load task's background thread and reused by later loads and by
	 * modifyMessage.
	 */
	private Gmail clientGmail;

	public MainCommunicationFragment() {
	}

	/**
	 * Factory that attaches an empty argument bundle.
	 */
	public static MainCommunicationFragment newInstance() {
		MainCommunicationFragment mainCommunicationFragment = new MainCommunicationFragment();
		Bundle bundle = new Bundle();
		mainCommunicationFragment.setArguments(bundle);
		return mainCommunicationFragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_communication_list, container, false);
        
        mailboxInButton = (Button) rootView.findViewById(R.id.id_button_mailbox_in_communication);
        mailboxOutButton = (Button) rootView.findViewById(R.id.id_button_mailbox_out_communication);

        sendMessageButton = (Button) rootView.findViewById(R.id.id_button_communication_send_message);
        newMessageButton = (Button) rootView.findViewById(R.id.id_button_communication_new_message);
		responseMessageButton = (Button) rootView.findViewById(R.id.id_button_communication_response_message);

		progressBarView = (ProgressBar) rootView.findViewById(R.id.id_progress_bar_load_messages);
        
        mailboxInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mailboxOutButton.setSelected(false);
				mailboxInButton.setSelected(true);
				updateList(LIST_IN_BOX);
			}
		});
        // Inbox starts selected to match the inbox load started at the end of this method.
        mailboxInButton.setSelected(true);
        
        mailboxOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mailboxOutButton.setSelected(true);
				mailboxInButton.setSelected(false);
				updateList(LIST_OUT_BOX);
			}
		});
        
        newMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFragmentNewMessage();
			}
		});

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMsgAction();
			}
		});

		// Sends whatever onResponseInfoListener last stored; if no detail pane has reported yet,
		// all three values are null.
		responseMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFragmentNewMessage(responseTo, subjectResponse, threadIdResponse);
			}
		});
        
        communicationRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recycler_view_communication);
        communicationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        
        // The adapter starts empty in inbox mode and is filled by the load started just below.
        communicationRecyclerViewAdapter = new CommunicationRecyclerViewAdapter(new ArrayList<Message>(), LIST_IN_BOX);
        
        communicationRecyclerView.setAdapter(communicationRecyclerViewAdapter);
        updateList(LIST_IN_BOX);

		return rootView;
	}

	@Override
	public void onPause() {
		// Example: the user switches to Sent and leaves mid-download; the status is RUNNING, so
		// interruptedListType becomes LIST_OUT_BOX, the task is cancelled, and onResume reloads
		// the sent list. A finished task leaves interruptedListType untouched, so resume reloads
		// nothing.
		if (loadGmailAsyncTask != null) {
			if (loadGmailAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				interruptedListType = currentListType;
			}
			loadGmailAsyncTask.cancel(true);
			loadGmailAsyncTask = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (interruptedListType != null) {
			updateList(interruptedListType);
		}
	}

	/**
	 * Builds the credential, with exponential back-off, and the Gmail client from the last
	 * signed-in account. The root URL comes from the system property named in
	 * CommunicationWsConfiguration and falls back to the Gmail default. If no account is signed
	 * in, nothing is built.
	 */
	private void initializeSingOAuth2() {
		GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getContext());
		if (acct != null) {
			//Initialize credentials and service object.
			googleAccountCredential = GoogleAccountCredential.usingOAuth2(
					getContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

			Account account = acct.getAccount();

			googleAccountCredential.setSelectedAccount(account);
			clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
					.setRootUrl(System.getProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, Gmail.DEFAULT_ROOT_URL))
					.setApplicationName("DravirioFamily")
					.build();
			String accountName = googleAccountCredential.getSelectedAccountName();
		}
	}

	/**
	 * Cancelling first keeps a single task running. Clearing interruptedListType here stops a
	 * later resume from reloading an older list type over this one.
	 */
	private void updateList(String type) {
		if (loadGmailAsyncTask != null) {
			loadGmailAsyncTask.cancel(true);
			loadGmailAsyncTask = null;
		}
		progressBarView.setVisibility(View.VISIBLE);
		currentListType = type;
		interruptedListType = null;
		loadGmailAsyncTask = new LoadGmailAsyncTask();
		loadGmailAsyncTask.execute(type);
	}

	/**
	 * Called by the detail fragment registered in showFragmentCommunicationDetail; stores the
	 * values the reply button uses.
	 */
	@Override
	public void onResponseInfoListener(String responseTo, String subjectResponse, String threadIdResponse) {
		this.responseTo = responseTo;
		this.subjectResponse = subjectResponse;
		this.threadIdResponse = threadIdResponse;
	}

	/**
	 * Posts the adapter refresh to the main thread 200 ms later. The adapter copies the list
	 * inside a block synchronized on the task's list, which is the same lock the background thread
	 * holds while appending, so the copy never sees an add half done. Example: if three messages
	 * arrive within 200 ms, each of the three posts copies the list as it is when it runs, so
	 * later ones may already hold all three.
	 */
	private void updateList(final List<Message> messageList, final String type) {
		if (communicationRecyclerViewAdapter != null) {
			Handler initHandler = new Handler(Looper.getMainLooper());
			initHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (messageList) {
						communicationRecyclerViewAdapter.update(messageList, type);
					}
				}
			}, 200);
		}
	}

	/**
	 * Opens a fresh detail fragment for the message on the main thread, registers this fragment
	 * for reply data, and shows the reply button only for inbox messages. It then clears UNREAD on
	 * the server. Nothing happens when message is null, and errors inside the runnable are printed
	 * and swallowed. The new and send buttons change at once, before the posted work runs.
	 */
	private void showFragmentCommunicationDetail(final Message message, final String messageId, final String typeMessage) {
		Handler initHandler = new Handler(Looper.getMainLooper());
		initHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (message != null) {
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						CommunicationDetailFragment communicationDetailFragment = (CommunicationDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_DETAIL);
						if (typeMessage.equalsIgnoreCase(LIST_IN_BOX)) {
							communicationDetailFragment = CommunicationDetailFragment.newInstance(messageId, typeMessage);
						} else {
							communicationDetailFragment = CommunicationDetailFragment.newInstance(messageId, typeMessage);
						}

						FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.replace(R.id.id_frame_communication_content_details, communicationDetailFragment, TAG_FRAGMENT_TRANSACTION_COMMUNICATION_DETAIL);
						ft.commit();
						// commit only schedules the transaction, and this runs on the main thread,
						// so the listener is set before the new fragment is attached.
						communicationDetailFragment.setResponseListener(MainCommunicationFragment.this);
						if (typeMessage.equalsIgnoreCase(LIST_IN_BOX)) {
							responseMessageButton.setVisibility(View.VISIBLE);
						} else {
							responseMessageButton.setVisibility(View.GONE);
						}

						modifyMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		newMessageButton.setVisibility(View.VISIBLE);
		sendMessageButton.setVisibility(View.GONE);
	}

	/**
	 * Forwards the PDF request to the detail fragment under the detail tag; if none is attached,
	 * the call does nothing.
	 */
	public void showPdfFragmentCommunication(String communicationName, String pdfUrl) {
		CommunicationDetailFragment communicationDetailFragment = (CommunicationDetailFragment) getActivity().
				getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_DETAIL);
		if (communicationDetailFragment != null) {
			communicationDetailFragment.loadPdf(communicationName, pdfUrl);
		}
	}

	/**
	 * Removes UNREAD on the server in the background, using the account name from StateStorage as
	 * the user id. The result is ignored, and any failure, including a client that was never
	 * built, is only printed. The row was already updated locally by the click handler.
	 */
	private void modifyMessage(Message message) {
		AsyncTask<Message, Void, Message> modifyMessageAsyncTask = new AsyncTask<Message, Void, Message>() {
			@Override
			protected Message doInBackground(Message... messages) {
				Message message = messages[0];
				Message messageResult = null;
				try {
					String accountName = StateStorage.getInstance(getContext()).getAccountName();

					List<String> removeLabel = new ArrayList<String>();
					removeLabel.add("UNREAD");
					ModifyMessageRequest mods = new ModifyMessageRequest().setAddLabelIds(null)
							.setRemoveLabelIds(removeLabel);
					messageResult = clientGmail.users().messages().modify(accountName, message.getId(), mods).execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return messageResult;
			}

			@Override
			protected void onPostExecute(Message message) {
			}
		};
		modifyMessageAsyncTask.execute(message);
	}

	/**
	 * Returns the HTML body decoded from Base64 as UTF-8, or "" when the payload has no parts. A
	 * top-level text/html part with data is returned at once. The first multipart/mixed part with
	 * children returns the joined text of all its text/html children, even if that is empty.
	 * Example: parts [text/plain, multipart/mixed{html "A", html "B"}] give "AB".
	 */
	private String getBody(Message messageItem) {
		String bodyContent = "";
		if (messageItem.getPayload().getParts() != null) {
			for (MessagePart part : messageItem.getPayload().getParts()) {
				if (part.getMimeType().equalsIgnoreCase("text/html")) {
					if (part.getBody().getData() != null) {
						String bodyCharSequence = part.getBody().getData();
						String bodyUTF8 = StringUtils.newStringUtf8(Base64.decodeBase64(bodyCharSequence));
						return bodyUTF8;
					}
				} else if (part.getMimeType().equalsIgnoreCase("multipart/mixed")) {
					List<MessagePart> messagePartList = part.getParts();
					if (messagePartList != null) {
						for (MessagePart partInfo : messagePartList) {
							if (partInfo.getMimeType().equalsIgnoreCase("text/html")) {
								if (partInfo.getBody().getData() != null) {
									String bodyCharSequence = partInfo.getBody().getData();
									String bodyUTF8 = StringUtils.newStringUtf8(Base64.decodeBase64(bodyCharSequence));
									bodyContent += bodyUTF8;
								}
							}
						}
						return bodyContent;
					}
				}
			}
		}
		return bodyContent;
	}

	/**
	 * Puts a blank compose fragment into the content frame on the main thread; the buttons switch
	 * at once to show only send.
	 */
	private void showFragmentNewMessage() {
		Handler initHandler = new Handler(Looper.getMainLooper());
		initHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					CommunicationNewMessageFragment communicationNewMessageFragment = (CommunicationNewMessageFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG);
					communicationNewMessageFragment = CommunicationNewMessageFragment.newInstance();

					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.id_frame_communication_content_details, communicationNewMessageFragment, TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG);
					ft.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		newMessageButton.setVisibility(View.GONE);
		sendMessageButton.setVisibility(View.VISIBLE);
		responseMessageButton.setVisibility(View.GONE);
	}

	/**
	 * Same as the blank compose path, but the compose fragment is prefilled with the recipient,
	 * title and thread id to reply to.
	 */
	private void showFragmentNewMessage(final String responseTo, final String title, final String threadIdResponse) {
		Handler initHandler = new Handler(Looper.getMainLooper());
		initHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					CommunicationNewMessageFragment communicationNewMessageFragment = (CommunicationNewMessageFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG);
					communicationNewMessageFragment = CommunicationNewMessageFragment.newInstance(responseTo, title, threadIdResponse);

					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.id_frame_communication_content_details, communicationNewMessageFragment, TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG);
					ft.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		newMessageButton.setVisibility(View.GONE);
		sendMessageButton.setVisibility(View.VISIBLE);
		responseMessageButton.setVisibility(View.GONE);
	}

	/**
	 * Delegates sending to the compose fragment attached under its tag; if none is attached,
	 * nothing is sent. Errors are printed.
	 */
	private void sendMsgAction() {
		try {
			CommunicationNewMessageFragment communicationNewMessageFragment = (CommunicationNewMessageFragment) getActivity().
					getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG);
			if (communicationNewMessageFragment != null) {
				communicationNewMessageFragment.clickSendButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adapter for the messages RecyclerView

	public class CommunicationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final static int ITEM_VIEW_TYPE_HEADER = 1;
		private final static int ITEM_VIEW_TYPE_ITEM = 2;

		/**
		 * The adapter's own list, filled only by copying in update, so the task's list is never
		 * bound directly.
		 */
		private List<Message> dataList;
		private String typeMessage;

		/**
		 * Calls update, which allocates dataList on first use and copies the given messages.
		 */
		public CommunicationRecyclerViewAdapter(List<Message> messageList, String typeMessage) {
			this.typeMessage = typeMessage;
			update(messageList, typeMessage);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_list, parent, false);
			return new MessageViewHolder(v);
		}

		/**
		 * The click handler reads the message from the holder rather than the captured position.
		 * It drops UNREAD from that message's cached label list, opens its detail pane, and
		 * redraws every row so the unread styling goes away.
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final Message messageItem = dataList.get(position);
			((MessageViewHolder) holder).bindMessageView(messageItem, typeMessage);
			((MessageViewHolder) holder).holderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MessageViewHolder) holder).messageItem.getLabelIds().remove("UNREAD");

					showFragmentCommunicationDetail(((MessageViewHolder) holder).messageItem, ((MessageViewHolder) holder).messageItem.getId(), typeMessage);

					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}

		/**
		 * Replaces the contents and the display type together, so every row is redrawn in the mode
		 * of the list it came from.
		 */
		void update(List<Message> data, String typeMessage){
			this.typeMessage = typeMessage;
			if (dataList == null){
				dataList = new ArrayList<>();
			}
			dataList.clear();
			dataList.addAll(data);
			notifyDataSetChanged();
		}

		private class MessageViewHolder extends RecyclerView.ViewHolder {

			private View holderView;
			private Message messageItem;

			private TextView originDestinationTextView;
			private TextView subjectTextView;
			private TextView snippetTextView;
			private TextView dateTextView;
			private TextView timeTextView;

			/**
			 * Caches the row's views once, so binding does no lookups.
			 */
			private MessageViewHolder(View itemView) {
				super(itemView);

				this.holderView = itemView;
				originDestinationTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_communication_from);
				subjectTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_communication_subject);
				snippetTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_communication_snippet);
				dateTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_communication_date);
				timeTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_communication_time);
			}

			/**
			 * Reads the From, Subject and To headers by case-insensitive name, and the last match
			 * of each wins. It also reads internalDate as epoch milliseconds and the snippet.
			 * Inbox rows show the sender and sent rows the recipient. Any empty field hides its
			 * view; for example, a message with no Subject header keeps "" and its subject view is
			 * GONE.
			 */
			private void bindMessageView(Message messageItem, String typeMessage) {
				this.messageItem = messageItem;

				String from = "";
				String to = "";
				String subject = "";
				String snippet = "";
				Date idDate = null;

				if (messageItem != null) {
					if (messageItem.getPayload() != null && messageItem.getPayload().getHeaders() != null) {
						for (MessagePartHeader partHeader : messageItem.getPayload().getHeaders()) {
							if (partHeader.getName().equalsIgnoreCase("From")) {
								from = partHeader.getValue();
							} else if (partHeader.getName().equalsIgnoreCase("Subject")) {
								subject = partHeader.getValue();
							} else if (partHeader.getName().equalsIgnoreCase("To")) {
								to = partHeader.getValue();
							}
						}
					}
					if (messageItem.getInternalDate() != null) {
						idDate = new Date(messageItem.getInternalDate());
					}
					if (messageItem.getSnippet() != null) {
						snippet = messageItem.getSnippet();
					}

					// Both branches set the typeface and background because holders are recycled;
					// without the else, a reused row would keep an earlier unread message's bold
					// and blue look. All three bold typefaces are based on the sender view's
					// current typeface.
					if (messageItem.getLabelIds().indexOf("UNREAD") != -1) {
						originDestinationTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
						subjectTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
						snippetTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
						holderView.setBackgroundColor(getResources().getColor(R.color.colorBlueLight));
					} else {
						originDestinationTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
						subjectTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
						snippetTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
						holderView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
					}
				}

				// Both formats use the device's default locale and time zone, giving for example
				// 05/03/2024 and 14:07.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

				if (typeMessage.equalsIgnoreCase(LIST_IN_BOX)) {
					if (from != null && !from.equalsIgnoreCase("")) {
						originDestinationTextView.setText(from);
						originDestinationTextView.setVisibility(View.VISIBLE);
					} else {
						originDestinationTextView.setVisibility(View.GONE);
					}
				} else {
					if (to != null && !to.equalsIgnoreCase("")) {
						originDestinationTextView.setText(to);
						originDestinationTextView.setVisibility(View.VISIBLE);
					} else {
						originDestinationTextView.setVisibility(View.GONE);
					}
				}

				if (subject != null && !subject.equalsIgnoreCase("")) {
					subjectTextView.setText(subject);
					subjectTextView.setVisibility(View.VISIBLE);
				} else {
					subjectTextView.setVisibility(View.GONE);
				}

				if (snippet != null && !snippet.equalsIgnoreCase("")) {
					snippetTextView.setText(snippet);
					snippetTextView.setVisibility(View.VISIBLE);
				} else {
					snippetTextView.setVisibility(View.GONE);
				}

				if (idDate != null) {
					dateTextView.setText(dateFormat.format(idDate));
					dateTextView.setVisibility(View.VISIBLE);
					timeTextView.setText(timeFormat.format(idDate));
					timeTextView.setVisibility(View.VISIBLE);
				} else {
					dateTextView.setVisibility(View.GONE);
					timeTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * type and messageListReturn are written in doInBackground and read on the main thread in
	 * onProgressUpdate and onPostExecute. Appends and the adapter's copy share the list's lock.
	 */
	private class LoadGmailAsyncTask extends AsyncTask<String, String, String> {
		private String type;

		private List<Message> messageListReturn;

		private static final String FEED_FIELDS = "items(id)";
		private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";
		private static final String FIELDS = "id";
		private static final String FIELDS_EVENTS = "id,summary, description, start";

		/**
		 * Returns null every time; the result travels in messageListReturn. A recoverable auth
		 * error launches the consent intent with REQUEST_AUTHORIZATION_GMAIL. Any other exception
		 * is printed and leaves whatever part of the list was already fetched.
		 */
		@Override
		protected String doInBackground(String... args) {
			type = args[0];
			messageListReturn = new ArrayList<Message>();
			try {
				if (clientGmail == null) {
					initializeSingOAuth2();
				}

				// The stored account name is passed as the Gmail user id for every call below.
				String accountName = StateStorage.getInstance(getContext()).getAccountName();

				ListMessagesResponse messagesList = null;
				List<Message> messages = new ArrayList<Message>();
				if (args[0].equalsIgnoreCase(LIST_IN_BOX)) {
					List<String> labels = new ArrayList<>();
					labels.add("INBOX");
					// Only one page of at most 100 ids is read. Example: with 250 inbox messages,
					// 100 ids come back and each needs its own get request, so 101 calls in all.
					messagesList = clientGmail.users().messages().list(accountName).setLabelIds(labels).setMaxResults((long) 100).execute();
				} else {
					List<String> labels = new ArrayList<>();
					labels.add("SENT");
					messagesList = clientGmail.users().messages().list(accountName).setLabelIds(labels).setMaxResults((long) 100).execute();
				}

				if (messagesList.getMessages() != null) {
					for (Message messageItem: messagesList.getMessages()) {
						// The list response carries only ids, so each message is fetched again in
						// full to get its headers, snippet, date and labels.
						Message messageDetail = clientGmail.users().messages().get(accountName, messageItem.getId()).execute();
						if (messageDetail != null) {
							synchronized (messageListReturn) {
								messageListReturn.add(messageDetail);
							}
							// No values are published; onProgressUpdate ignores them and resends
							// the whole list, so rows appear one by one.
							publishProgress();
						}
					}
				}

				//Register to get incoming messages

				WatchRequest watchRequest = new WatchRequest();
				// Registers a push watch on INBOX and UNREAD for the topic named in resources. It
				// runs after the list fetch, so a failure here leaves the loaded messages in
				// place.
				watchRequest.setTopicName(getString(R.string.topicNameGmail));

				List<String> labelIds = new ArrayList<>();
				labelIds.add("INBOX");
				labelIds.add("UNREAD");
				watchRequest.setLabelIds(labelIds);

				clientGmail.users().watch(accountName, watchRequest).execute();

			} catch (UserRecoverableAuthIOException e) {
				startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each progress step schedules a delayed copy of the whole list, not just the newly
			// added message.
			updateList(messageListReturn, type);
		}

		/**
		 * AsyncTask skips this after a cancel, so the progress bar is hidden only by a load that
		 * runs to the end.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateList(messageListReturn, type);
			progressBarView.setVisibility(View.GONE);
		}
	}

}
