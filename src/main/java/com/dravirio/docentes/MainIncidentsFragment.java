package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsAutocompleteFamilyNameAsyncTask;
import com.dravirio.docentes.comunication.WsLoadStudentByCodeFamilyAsyncTask;
import com.dravirio.docentes.comunication.WsSendIncidentsAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.StudentIncidentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragmento principal para mostrar las incidencias.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MainIncidentsFragment extends Fragment {
	/**
	 * Request code for the send confirmation dialog.
	 */
	public static final int REQUEST_CODE_INCIDENT_REQUEST_CONFIRMATION = 4401;

	private AutoCompleteTextView familyEditText;
	private ProgressBar familyProgressBar;
	private Spinner studentSpinner;
	private EditText studentEditText;
	private EditText stageEditText;
	private Spinner typeSpinner;
	private EditText typeEditText;
	private EditText msgEditText;
	private Switch protocolSwitch;
	private Button sendButton;
	private ProgressBar progressBarView;

	private WsAutocompleteFamilyNameAsyncTask wsAutocompleteFamilyNameAsyncTask;
	private WsLoadStudentByCodeFamilyAsyncTask wsLoadStudentByCodeFamilyAsyncTask;
	private WsSendIncidentsAsyncTask wsSendIncidentsAsyncTask;

	// Familia seleccionada
	private String familyCodeSelected;
	// Estudiantes de la familia seleccionados
	private List<StudentIncidentVo> studentFamilyVoList;
	// Estudiante seleccionado
	private StudentIncidentVo studentSelected;
	// Tipo de la incidencia seleccionado
	private String typeIncidentSelected;

	public MainIncidentsFragment() {
		// Required empty public constructor
	}

	/**
	 * The argument bundle is empty. The fragment reads no arguments.
	 */
	public static MainIncidentsFragment newInstance() {
		MainIncidentsFragment fragment = new MainIncidentsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if(wsAutocompleteFamilyNameAsyncTask != null) {
			wsAutocompleteFamilyNameAsyncTask.cancel(true);
			wsAutocompleteFamilyNameAsyncTask = null;
		}
		if(wsLoadStudentByCodeFamilyAsyncTask != null) {
			wsLoadStudentByCodeFamilyAsyncTask.cancel(true);
			wsLoadStudentByCodeFamilyAsyncTask = null;
		}
		if(wsSendIncidentsAsyncTask != null) {
			wsSendIncidentsAsyncTask.cancel(true);
			wsSendIncidentsAsyncTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_main_incidents, container, false);

		// *************************************************************************************************
		// Autocompletar familia
		// *************************************************************************************************

		familyEditText = (AutoCompleteTextView)rootView.findViewById(R.id.id_auto_complete_text_view_incidents_family);
		familyProgressBar = (ProgressBar)rootView.findViewById(R.id.id_progress_bar_incidents_family);
		// The dropdown opens by itself from 5 typed characters. Server lookups start at 4
		// characters in onTextChanged.
		familyEditText.setThreshold(5);
		familyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// This runs on every change, including the setText("") after a successful send. Any
			// edit drops the selected family code and the students, so a code survives only while
			// the text matches a single result.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reset datos de la familia seleccionada
				familyCodeSelected = null;
				studentFamilyVoList = null;
				updateStudentData();
				// min de caracteres
				if(s.length() >= 4) {
					familyProgressBar.setVisibility(View.VISIBLE);
					updateListFamilyWs(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// *************************************************************************************************
		// Estudiante
		// *************************************************************************************************

		studentSpinner = (Spinner)rootView.findViewById(R.id.id_spinner_incidents_student);
		studentEditText = (EditText)rootView.findViewById(R.id.id_edit_text_incidents_student);
		studentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field opens the student spinner. Returning true consumes the event,
				// so the field does not react to the touch itself.
				studentSpinner.performClick();
				return true;
			}
		});
		stageEditText = (EditText)rootView.findViewById(R.id.id_edit_text_incidents_stage);
		// The stage field is filled from the selected student and does not bring up the keyboard
		// on focus.
		stageEditText.setShowSoftInputOnFocus(false);

		// *************************************************************************************************
		// Tipo incidencia
		// *************************************************************************************************

		typeSpinner = (Spinner)rootView.findViewById(R.id.id_spinner_incidents_type);
		typeEditText = (EditText)rootView.findViewById(R.id.id_edit_text_incidents_type);
		// Evento al pulsar en el edit text para mostrar las opciones del spinner
		typeEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same as the student field: the touch opens the type spinner and is consumed.
				typeSpinner.performClick();
				return true;
			}
		});
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Positions 0 and 1 hold title rows, and only positions 2 and up are real types.
			// Choosing position 1 jumps back to 0, which calls this listener again with 0 and
			// clears the type a second time.
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Posiciones de los titulos
				if(i <= 1) {
					// En el caso de que seleccione en el teclado la segunda opciones y despues quiera sel. la primera
					if(i == 1) {
						// Seleccionar la primera opción
						typeSpinner.setSelection(0);
					}
					// Tipo no valido
					typeIncidentSelected = null;
					typeEditText.setText("");
				} else {
					// Tipo valido
					typeIncidentSelected = typeSpinner.getSelectedItem().toString();
					typeEditText.setText(typeIncidentSelected);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// Tipo no valido
				typeIncidentSelected = null;
				typeEditText.setText("");
			}
		});

		// *************************************************************************************************
		// Mensaje
		// *************************************************************************************************

		msgEditText = (EditText)rootView.findViewById(R.id.id_edit_text_incident_msg);

		// *************************************************************************************************
		// Protocolo
		// *************************************************************************************************

		protocolSwitch = (Switch)rootView.findViewById(R.id.id_switch_incidents_protocol);

		// *************************************************************************************************
		// Boton enviar
		// *************************************************************************************************

		sendButton = (Button)rootView.findViewById(R.id.id_button_incident);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkData()) {
					showDialogConfirm();
				}
			}
		});
		progressBarView = (ProgressBar)rootView.findViewById(R.id.id_progress_bar_incident);

		return rootView;
	}

	/**
	 * Obtiene el listado de familias (apellidos y codigos) a partir de un texto.
	 *
	 * @param text	Texto para obtener el listado de familias (pueden ser el apellido o nombre completo de los padres)
	 */
	private void updateListFamilyWs(final String text) {
		// Only the newest lookup is kept. The previous task is cancelled before a new one is
		// created for the current text.
		if(wsAutocompleteFamilyNameAsyncTask != null) {
			wsAutocompleteFamilyNameAsyncTask.cancel(true);
			wsAutocompleteFamilyNameAsyncTask = null;
		}

		wsAutocompleteFamilyNameAsyncTask = new WsAutocompleteFamilyNameAsyncTask();
		wsAutocompleteFamilyNameAsyncTask.setListener(new WsAutocompleteFamilyNameAsyncTask.OnFamilyNameListener() {
			@Override
			public void onFamilyNameReadyListener(Map<String, String> familyMap) {
				// An empty result leaves the dropdown as it was. The progress bar is hidden in
				// every case below.
				if(familyMap.size() > 0) {
					if (familyMap.size() == 1) {
						// Cargar datos de la familia
						String familyName = "";
						// The map has exactly one key here, so after the loop familyName is that
						// key.
						Set<String> familySet = familyMap.keySet();
						for(String familyItem : familySet) {
							familyName = familyItem;
						}
						/*
						 * Seleccionar la familia en el caso de que el texto de familia sea exactamente
						 * igual.
						 */
						if(!familyEditText.getText().toString().equalsIgnoreCase(familyName)) {
							// A single result that differs from the typed text (ignoring case) is
							// only offered in the dropdown. An exact match selects the family and
							// loads its students.
							List<String> listFamily = new ArrayList<>(familyMap.keySet());
							updateFamilyListAutocomplete(listFamily);
						} else {
							// familyCodeSelected stays set until the next text change, and
							// checkData needs it.
							familyCodeSelected = familyMap.get(familyName);
							// Cargar en el spinner los datos de los alumnos
							updateListStudentWs(familyMap.get(familyName));
							// The keyboard is hidden once a family has been matched exactly.
							closeSoftKeyBoard();
						}
					} else {
						List<String> listFamily = new ArrayList<>(familyMap.keySet());
						updateFamilyListAutocomplete(listFamily);
					}
				}
				familyProgressBar.setVisibility(View.GONE);
			}
			@Override
			public void onFamilyNameErrorListener(String errorMsg) {
				familyProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onExpiredSession() {
				// CLEAR_TOP removes the activities above an existing MainActivity in the task. The
				// session-expired text travels under "extra_value_expired_session".
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// If no center is stored, or it has no id, the task is never executed and none of its
		// listener methods run.
		StateStorage stateStorage = StateStorage.getInstance(getContext());

		CentersVo centerSelected = CentersVo.fromJson(stateStorage.getCenterSelected());
		if(centerSelected != null) {
			Long centerId = centerSelected.getIdCenter();
			if(centerId != null) {
				wsAutocompleteFamilyNameAsyncTask.execute(
						stateStorage.getToken(),
						centerId.toString(),
						text
				);
			}
		}
	}

	/**
	 * Actualiza el listado del autocompletar de nombre de familias
	 *
	 * @param familyList	Lista de familias para el autocompletar
	 */
	private void updateFamilyListAutocomplete(List<String> familyList) {
		// No dropdown is shown once the fragment is detached. Any exception while building the
		// adapter is printed and ignored.
		if(familyList != null && !isDetached()) {
			try {
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						getContext(),
						android.R.layout.simple_dropdown_item_1line,
						familyList
				);
				familyEditText.setAdapter(adapter);
				familyEditText.showDropDown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Obtiene los datos de los alumnos a partir del código identificativo de la familia
	 *
	 * @param familyCode	Codigo identificativo de la familia
	 */
	private void updateListStudentWs(String familyCode) {
		if(wsLoadStudentByCodeFamilyAsyncTask != null) {
			wsLoadStudentByCodeFamilyAsyncTask.cancel(true);
			wsLoadStudentByCodeFamilyAsyncTask = null;
		}

		wsLoadStudentByCodeFamilyAsyncTask = new WsLoadStudentByCodeFamilyAsyncTask();
		wsLoadStudentByCodeFamilyAsyncTask.setListener(new WsLoadStudentByCodeFamilyAsyncTask.OnStudentLoadedListener() {
			@Override
			public void onStudentLoadedListener(List<StudentIncidentVo> studentVoList) {
				// Guardar los datos de los estudiantes
				studentFamilyVoList = new ArrayList<>(studentVoList);
				// Actualizar los datos en el spinner del estudiante
				updateStudentData();
			}
			@Override
			public void onStudentLoadedErrorListener(String errorMsg) {
			}

			@Override
			public void onExpiredSession() {
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		StateStorage stateStorage = StateStorage.getInstance(getContext());

		CentersVo centerSelected = CentersVo.fromJson(stateStorage.getCenterSelected());
		if(centerSelected != null) {
			Long centerId = centerSelected.getIdCenter();
			if(centerId != null) {
				wsLoadStudentByCodeFamilyAsyncTask.execute(
						stateStorage.getToken(),
						centerId.toString(),
						familyCode
				);
			}
		}
	}

	/**
	 * Actualiza el spinner con los datos de los alumnos
	 */
	private void updateStudentData() {
		// The selection and the stage are cleared before the spinner is rebuilt. A new adapter and
		// a new listener are set on every call.
		studentSelected = null;
		studentEditText.setText("");
		updateStageData(null);

		// Nombre de los estudiantes de la familia
		String[] studentNameArray;

		// Students start at index 2, after the two title rows. For example, 3 students give an
		// array of 5 entries, with the students at 2, 3 and 4. Spinner position i maps to list
		// index i - 2.
		int counterFamily = 2;
		if(studentFamilyVoList != null && studentFamilyVoList.size() > 0) {
			studentNameArray = new String[studentFamilyVoList.size() + 2];
			// Titulos
			String[] titleArray = getResources().getStringArray(R.array.main_incident_student_available);
			studentNameArray[0] = titleArray[0];
			studentNameArray[1] = titleArray[1];
			// Cargar los estudiantes
			for(StudentIncidentVo studentFamilyVo : studentFamilyVoList) {
				studentNameArray[counterFamily] = studentFamilyVo.getFullName();
				counterFamily++;
			}
		} else {
			studentNameArray = new String[2];
			// Titulos
			String[] titleArray = getResources().getStringArray(R.array.main_incident_no_student_available);
			studentNameArray[0] = titleArray[0];
			studentNameArray[1] = titleArray[1];
		}
		// Without a context the spinner keeps its previous adapter, even though the selected
		// student and the stage are already cleared.
		if(getContext() != null) {
			ArrayAdapter<String> studentSpinnerAdapter = new ArrayAdapter<>(
					getContext(),
					android.R.layout.simple_spinner_item,
					studentNameArray
			);
			studentSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			studentSpinner.setAdapter(studentSpinnerAdapter);
			studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Posiciones de los titulos
					if(i <= 1) {
						// En el caso de que seleccione en el teclado la segunda opciones y despues quiera sel. la primera
						if(i == 1) {
							// Seleccionar la primera opción
							studentSpinner.setSelection(0);
						}
						studentSelected = null;
						studentEditText.setText("");
						updateStageData(null);
					} else {
						// Posición del estudiante seleccionado
						studentSelected = studentFamilyVoList.get(i - 2);
						studentEditText.setText(studentSelected.getFullName());
						// Datos de etapa del estudiante
						updateStageData((studentSelected.getLevelCode()));
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					studentSelected = null;
					studentEditText.setText("");
					updateStageData(null);
				}
			});
		}
	}

	private void updateStageData(String stage) {
		if(stage != null) {
			stageEditText.setText(stage);
		} else {
			stageEditText.setText("");
		}
	}

	/**
	 * Comprueba los datos introducidos para poder enviar la incidencia (señalar las posiciones
	 * seleccionables en el spinner del tipo de incidencia)
	 *
	 * @return	True -> si cumple todo lo necesario
	 */
	private boolean checkData() {
		// Checks run in this order: family text, chosen family code, type, message and student.
		// Only the first failing check shows its toast.
		if(!familyEditText.getText().toString().equalsIgnoreCase("")) {
			if(familyCodeSelected != null) {
				// Position 2 is the first real type, matching the title rows handled in the type
				// spinner listener.
				if(typeSpinner.getSelectedItemPosition() >= 2) {
					if(msgEditText.getText().toString().length() > 0) {
						if(studentSelected != null) {
							return true;
						} else {
							Toast.makeText(getContext(), getResources().getStringArray(R.array.main_incident_student_available)[0], Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getContext(), getString(R.string.main_incident_select_description), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getContext(), getString(R.string.main_incident_select_type), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getContext(), getString(R.string.main_incident_select_family), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getContext(), getString(R.string.main_incident_insert_family), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Muestra el dialogo para confirmar el envio de la incidencia.
	 */
	public void showDialogConfirm() {
		Intent intent = new Intent(getContext(), AlertDialogActivity.class);
		// Título
		intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_incident_dialog_send_title));
		// Mensaje
		intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_incident_dialog_send_message));
		// Botón positivo
		intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_incident_dialog_send_button_pos));
		// Botón negativo
		intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_incident_dialog_send_button_neg));
		// Opción de cancelar
		intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
		if(getActivity() != null) {
			// The activity starts the dialog, so the result arrives in the hosting activity's
			// onActivityResult, not in this fragment.
			getActivity().startActivityForResult(intent, REQUEST_CODE_INCIDENT_REQUEST_CONFIRMATION);
		}
	}

	/**
	 * Envía la incidencia a las api.
	 */
	public void sendIncidentWs() {
		// Only one send task is kept. A previous one is cancelled first.
		if(wsSendIncidentsAsyncTask != null) {
			wsSendIncidentsAsyncTask.cancel(true);
			wsSendIncidentsAsyncTask = null;
		}

		wsSendIncidentsAsyncTask = new WsSendIncidentsAsyncTask();
		wsSendIncidentsAsyncTask.setListener(new WsSendIncidentsAsyncTask.OnIncidentSentListener() {
			@Override
			public void OnIncidentSentListener() {
				showMessageSend();
				// Clearing the family text fires onTextChanged, which also clears the family code,
				// the students and the stage.
				familyEditText.setText("");
				msgEditText.setText("");
				// Selecting position 0 goes through the type listener, which clears the selected
				// type and its text field.
				typeSpinner.setSelection(0);
			}
			@Override
			public void onIncidentSentErrorListener(String errorMsg) {
				showMessageErrorSend(errorMsg);
			}

			@Override
			public void onExpiredSession() {
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		StateStorage sharedPreferences = StateStorage.getInstance(getContext());

		CentersVo centerSelected = CentersVo.fromJson(sharedPreferences.getCenterSelected());
		if(centerSelected != null) {
			Long centerId = centerSelected.getIdCenter();
			if(centerId != null) {
				// These values go to the task as positional varargs, so their order is part of the
				// contract with WsSendIncidentsAsyncTask.
				wsSendIncidentsAsyncTask.execute(
						sharedPreferences.getToken(),
						familyCodeSelected,
						studentSelected.getFileNumber(),
						studentSelected.getLevelCode(),
						typeSpinner.getSelectedItem(),
						msgEditText.getText().toString(),
						protocolSwitch.isChecked(),
						sharedPreferences.getYearCourse(),
						centerId.toString(),
						sharedPreferences.getIdEmployee()
				);
			}
		}
	}

	/**
	 * Muestra el mensaje de que los datos han sido enviados correctamente.
	 */
	public void showMessageSend() {
		Intent intent = new Intent(getContext(), AlertDialogActivity.class);
		// Título
		intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_incident_dialog_sent_title));
		// Mensaje
		intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_incident_dialog_sent_message));
		// Botón positivo
		intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_incident_dialog_sent_button));
		// Opción de cancelar
		intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
		startActivity(intent);
	}

	/**
	 * Muestra el mensaje de que ha habido un error al enviar la incidencia.
	 * 
	 * @param errorMessage	Mensaje de error (no se muestra)
	 */
	public void showMessageErrorSend(String errorMessage) {
		Intent intent = new Intent(getContext(), AlertDialogActivity.class);
		// Título
		intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_incident_dialog_sent_error_title));
		// Mensaje
		intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_incident_dialog_sent_error_message));
		// Botón positivo
		intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_incident_dialog_sent_error_button));
		// Opción de cancelar
		intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
		startActivity(intent);
	}

	/**
	 * Cierra el teclado
	 */
	public void closeSoftKeyBoard() {
		try {
			// If there is no activity or no focused view, the exception is printed and ignored,
			// and the keyboard stays as it is.
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					0
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
