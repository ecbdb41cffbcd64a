package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadAbsenceStudentByPecAsyncTask;
import com.dravirio.docentes.comunication.WsLoadAbsenceStudentByTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadNotificationsByEmployedAsyncTask;
import com.dravirio.docentes.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.docentes.comunication.WsSendAbsenceStateAsyncTask;
import com.dravirio.docentes.models.AbsenceVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists one student's absences for a user who supervises that student as tutor or as PEC. Today's
 * not-justified absences can be changed to present or late, and the student's related
 * notifications are marked read when the view is built.
 */
public class StudentAbsenceFragment extends Fragment {

    private static final String ARG_STUDENT= "arg_student";
    private static final String ARG_SUPERVISED = "arg_supervised";
    //
    private StudentVo studentVo;
    private String supervised;
    //
    private ProgressBar progressBarView;
    private TextView noAbsenceTextView;
    private RecyclerView recyclerView;
    private AbsenceRecyclerViewAdapter absenceRecyclerViewAdapter;
    //
    private List<AbsenceVo> absenceItemsList;
    //
    private WsSendAbsenceStateAsyncTask wsSendAbsenceStateAsyncTask;
    private WsLoadAbsenceStudentByPecAsyncTask wsLoadAbsenceStudentByPecAsyncTask;
    private WsLoadAbsenceStudentByTutorAsyncTask wsLoadAbsenceStudentByTutorAsyncTask;

    /**
     * The framework recreates fragments through this no-argument constructor, so all input has to
     * come from the arguments bundle set in newInstance.
     */
    public StudentAbsenceFragment() {
    }

    // Recibe como parametros el modelo del alumno y si el usuario controla el alumno como tutor o lo hace como PEC
    public static StudentAbsenceFragment newInstance(StudentVo studentVo, String supervised) {
        // The student travels as a Parcelable and the role as a string, so both survive
        // recreation. supervised is expected to be "extra_supervised_is_tutor" or
        // "extra_supervised_is_pec", compared ignoring case.
        StudentAbsenceFragment fragment = new StudentAbsenceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT, studentVo);
        args.putString(ARG_SUPERVISED, supervised);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            studentVo = getArguments().getParcelable(ARG_STUDENT);
            // Without arguments both fields stay null, and onResume then calls equalsIgnoreCase on
            // supervised and throws NullPointerException, so create the fragment through
            // newInstance. A supervised value other than the two known ones loads nothing and
            // never shows the progress bar.
            supervised = getArguments().getString(ARG_SUPERVISED);
        }
    }

    /**
     * A fresh list and adapter are made each time the view is created. The notification pass also
     * runs here, so it repeats whenever the view is recreated but not on every resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_absence, container, false);
        //
        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_load_absence_student);
        noAbsenceTextView = (TextView) view.findViewById(R.id.id_text_view_absence_student_no_absence);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_absence);
        //
        absenceItemsList = new ArrayList<AbsenceVo>();
        // The adapter keeps this exact list instance as its backing store; later loads are copied
        // into it rather than replacing it.
        absenceRecyclerViewAdapter = new AbsenceRecyclerViewAdapter(absenceItemsList);
        recyclerView.setAdapter(absenceRecyclerViewAdapter);
        // Marca todas las notificaciones correspondientes a la ausencia como leídas
        notificationMarkRead();
        return view;
    }

    /**
     * Loading runs on every resume, so returning to the screen always refetches; onPause cancels
     * any load still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Dependiendo del tipo de usuario carga las ausencias por un WS u otro
        loadAbsenceStudentWs();
    }

    @Override
    public void onPause() {
        // Cancela la ejecución de la petición de carga
        if (wsLoadAbsenceStudentByTutorAsyncTask != null){
            // Only the task matching the role is ever created, so the other field stays null.
            // Nulling the field after cancel means the next load always starts a new task.
            wsLoadAbsenceStudentByTutorAsyncTask.cancel(true);
            wsLoadAbsenceStudentByTutorAsyncTask = null;
        }
        // Cancela la ejecución de la petición de carga
        if (wsLoadAbsenceStudentByPecAsyncTask != null){
            wsLoadAbsenceStudentByPecAsyncTask.cancel(true);
            wsLoadAbsenceStudentByPecAsyncTask = null;
        }
        super.onPause();
    }

    // Dependiendo del tipo de usuario controlador del alumno, carga las ausencias asociadas por un WS u otro
    private void loadAbsenceStudentWs(){
        // El usuario es tutor del alumno
        if (supervised.equalsIgnoreCase("extra_supervised_is_tutor")){
            // Cancela la ejecución de la petición de carga previa
            if (wsLoadAbsenceStudentByTutorAsyncTask != null){
                // Cancelling the earlier request stops two replies from overwriting the list in
                // turn, for example a resume load still pending when a state change triggers a
                // reload. studentVo.getIdStudent() must not be null, because toString() is called
                // on it for the request.
                wsLoadAbsenceStudentByTutorAsyncTask.cancel(true);
                wsLoadAbsenceStudentByTutorAsyncTask = null;
            }
            // Muestra la barra de progreso indicando que se va a llevar a cabo la carga
            progressBarView.setVisibility(View.VISIBLE);
            // Crea la petición al WS
            wsLoadAbsenceStudentByTutorAsyncTask = new WsLoadAbsenceStudentByTutorAsyncTask();
            // Declara un listener para interceptar y controlar la respuesta del servicio web
            wsLoadAbsenceStudentByTutorAsyncTask.setListener(new WsLoadAbsenceStudentByTutorAsyncTask.OnAbsenceLoadedListener() {
                // El servicio web se considera válido
                @Override
                public void onAbsenceLoadedListener(List<AbsenceVo> absenceList) {
                    // Recoge la lista de ausencias recibida en el WS y la introduce en el adaptador
                    absenceItemsList = absenceList;
                    // absenceList must not be null, because its size is read right after. The
                    // empty-text decision uses this new list directly, since the adapter still
                    // holds the old rows until the delayed update runs.
                    updateList();
                    // Si no hay ausencias en la lista se muestra un texto indicando que no hay ausencias
                    if (absenceItemsList.size() > 0){
                        noAbsenceTextView.setVisibility(View.GONE);
                    } else {
                        noAbsenceTextView.setVisibility(View.VISIBLE);
                    }
                    // Oculta la barra de progreso
                    progressBarView.setVisibility(View.GONE);
                }
                // Se ha producido un error en la ejecución del servicio web
                @Override
                public void onAbsenceLoadedErrorListener(String error) {
                    // Oculta la barra de progreso y se muestra una mensaje indicado la no existencia de ausencias
                    progressBarView.setVisibility(View.GONE);
                    // On error the empty text is shown and the error string is not displayed.
                    noAbsenceTextView.setVisibility(View.VISIBLE);
                }
                // La sesión del usuario ha caducado
                @Override
                public void onExpiredSession() {
                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                    Intent mainActivity =  new Intent(getContext(), MainActivity.class);
                    // The extra name and message must match what MainActivity reads to show the
                    // expired-session notice.
                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    // With CLEAR_TOP, if a MainActivity already exists in the task, the activities
                    // above it are finished.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainActivity);
                }
            });
            // Obtiene el storage de la app par leer los datos guardados
            StateStorage appStorage = StateStorage.getInstance(getContext());
            // Ejecuta el servicio enviando el token de la sesión y el ID del alumno a recuperar
            wsLoadAbsenceStudentByTutorAsyncTask.execute(appStorage.getToken(), studentVo.getIdStudent().toString());
        // El usuario es PEC del alumno
        } else if (supervised.equalsIgnoreCase("extra_supervised_is_pec")){
            // Cancela la ejecución de la petición de carga previa
            if (wsLoadAbsenceStudentByPecAsyncTask != null){
                // Same rule as the tutor branch: the previous PEC request is dropped before a new
                // one starts.
                wsLoadAbsenceStudentByPecAsyncTask.cancel(true);
                wsLoadAbsenceStudentByPecAsyncTask = null;
            }
            // Muestra la barra de progreso indicando que se va a llevar a cabo la carga
            progressBarView.setVisibility(View.VISIBLE);
            // Crea la petición al WS
            wsLoadAbsenceStudentByPecAsyncTask = new WsLoadAbsenceStudentByPecAsyncTask();
            // Declara un listener para interceptar y controlar la respuesta del servicio web
            wsLoadAbsenceStudentByPecAsyncTask.setListener(new WsLoadAbsenceStudentByPecAsyncTask.OnAbsenceLoadedListener() {
                // El servicio web se considera válido
                @Override
                public void onAbsenceLoadedListener(List<AbsenceVo> absenceList) {
                    // Recoge la lista de ausencias recibida en el WS y la introduce en el adaptador
                    absenceItemsList = absenceList;
                    // Same rules as the tutor branch: the list must not be null, and the empty
                    // text follows this list's size, not the adapter's.
                    updateList();
                    // Si no hay ausencias en la lista se muestra un texto indicando que no hay ausencias
                    if (absenceItemsList.size() > 0){
                        noAbsenceTextView.setVisibility(View.GONE);
                    } else {
                        noAbsenceTextView.setVisibility(View.VISIBLE);
                    }
                    // Oculta la barra de progreso
                    progressBarView.setVisibility(View.GONE);
                }
                // Se ha producido un error en la ejecución del servicio web
                @Override
                public void onAbsenceLoadedErrorListener(String error) {
                    // Oculta la barra de progreso y se muestra una mensaje indicado la no existencia de ausencias
                    progressBarView.setVisibility(View.GONE);
                    noAbsenceTextView.setVisibility(View.VISIBLE);
                }
                // La sesión del usuario ha caducado
                @Override
                public void onExpiredSession() {
                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                    Intent mainActivity =  new Intent(getContext(), MainActivity.class);
                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainActivity);
                }
            });
            // Obtiene el storage de la app par leer los datos guardados
            StateStorage appStorage = StateStorage.getInstance(getContext());
            // Ejecuta el servicio enviando el token de la sesión y el ID del alumno a recuperar
            wsLoadAbsenceStudentByPecAsyncTask.execute(appStorage.getToken(), studentVo.getIdStudent().toString());
        }
    }

    // Actualiza la lista de ausencias
    private void updateList()
    {
        // Si el adaptador es válido
        if (absenceRecyclerViewAdapter != null)
        {
            // Después de un tiempo de espera indica que se actualice el adaptador con los nuevos datos
            final android.os.Handler handler = new android.os.Handler();
            // The Handler binds to the looper of the thread that creates it, and the adapter is
            // refreshed 200 ms later rather than at once. The empty text and progress bar
            // therefore change before the rows do. The runnable reads absenceItemsList only when
            // it runs, so if a newer load arrives within those 200 ms, that newer list is the one
            // shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolling to the top before the swap makes the reloaded list start at its
                    // first item. getLayoutManager() must return non-null here, and this class
                    // does not set a layout manager itself.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    absenceRecyclerViewAdapter.update(absenceItemsList);
                }
            }, 200);
        }
    }

    /* WS DE INTERACCION
    *  Envía al servidor el estado de la ausencia indicado por el tutor
    */
    private void sendAbsenceStateWs(AbsenceVo absenceVo, String state){
        // Cancela la ejecución de la petición de carga previa
        if (wsSendAbsenceStateAsyncTask != null){
            // Only the latest state change keeps a live task; one still pending when the user taps
            // again is cancelled first. Keep the execute arguments in the order token, center id,
            // student id, state, date.
            wsSendAbsenceStateAsyncTask.cancel(true);
            wsSendAbsenceStateAsyncTask = null;
        }
        // Crea la petición al WS
        wsSendAbsenceStateAsyncTask = new WsSendAbsenceStateAsyncTask();
        // Declara un listener para interceptar y controlar la respuesta del servicio web
        wsSendAbsenceStateAsyncTask.setListener(new WsSendAbsenceStateAsyncTask.OnAbsenceStateSentListener() {
            // El servicio web se considera válido
            @Override
            public void onAbsenceStateSentListener() {
                // La respuesta puede llegar cuando el usuario ya ha salido de la pantalla: no hay nada que mostrar
                if (getActivity() == null) return;
                // Muestra un mensaje de actualización correcta y recarga el listado de ausencias para ver el cambio en el estado
                showMessageSend();
                // The reload redraws the row with its new state, PRESENTE or RETRASADO.
                // bindStudentVo shows the buttons only for other states, so that absence loses its
                // buttons.
                loadAbsenceStudentWs();
            }
            // Se ha producido un error en la ejecución del servicio web
            @Override
            public void onAbsenceStateSentErrorListener(String error) {
                if (getActivity() == null) return;
                // Muestra un mensaje de error
                showMessageErrorSend(error);
            }
            // La sesión del usuario ha caducado
            @Override
            public void onExpiredSession() {
                if (getActivity() == null) return;
                // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                Intent mainActivity =  new Intent(getContext(), MainActivity.class);
                mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivity);
            }
        });
        // Obtiene el storage de la app par leer los datos guardados
        StateStorage appStorage = StateStorage.getInstance(getContext());
        // Ejecuta el servicio enviando todos los parametros necesarios
        wsSendAbsenceStateAsyncTask.execute(appStorage.getToken(), absenceVo.getIdCenter(), absenceVo.getStudentId(), state, absenceVo.getDate());
    }

    /* DIALOGO DE MENSAJE ENVIADO SEGUN RESPUESTA DEL WEBSERVICE
     */
    public void showMessageSend() {
        // Crea un intent para lanzar el mensaje tipo diálogo
        Intent alertDialogActivity = new Intent(getContext(), AlertDialogActivity.class);
        // The extra names must match the keys AlertDialogActivity reads.
        alertDialogActivity.putExtra("ExtraNameAlertDialogTitle", getString(R.string.absence_state_dialog_sent_title));
        alertDialogActivity.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_state_dialog_sent_message));
        alertDialogActivity.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.absence_state_dialog_sent_button));
        alertDialogActivity.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // Lanza la activity del mensaje
        startActivity(alertDialogActivity);
    }

    /* DIALOGO DE ERROR EN EL ENVÍO SEGÚN RESPUESTA DEL WEBSERVICE
     */
    public void showMessageErrorSend(String errorCode) {
        // Crea un intent para lanzar el mensaje tipo diálogo
        Intent alertDialogActivity = new Intent(getContext(), AlertDialogActivity.class);
        // errorCode is matched as text and must not be null. Any value other than "412" or "404",
        // including a non-numeric message, gets the generic error text.
        alertDialogActivity.putExtra("ExtraNameAlertDialogTitle", getString(R.string.absence_state_dialog_sent_error_title));
        // Control del tipo de mensaje de error según el código recibido
        if (errorCode.equalsIgnoreCase("412")) { // Código 412: La fecha no corresponde con el día actual
            alertDialogActivity.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_state_dialog_sent_error_message_no_today));
        } else if (errorCode.equalsIgnoreCase("404")) { // Código 404: No existe la ausencia
            alertDialogActivity.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_state_dialog_sent_error_message_no_exist));
        } else { // Resto de códigos
            alertDialogActivity.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_state_dialog_sent_error_message));
        }
        alertDialogActivity.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.absence_state_dialog_sent_error_button));
        alertDialogActivity.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // Lanza la activity del mensaje
        startActivity(alertDialogActivity);
    }

    /* CIERRA EL TECLADO ANDROID
     */
    public void closeSoftKeyBoard()
    {
        // getActivity() is null once the fragment is detached, and getCurrentFocus() is null when
        // no view has focus. Either NullPointerException is caught and only logged, and the
        // keyboard stays as it is.
        try{
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /* CLASE ALOJAMIENTO DE DATOS DE LOS ITEM DEL LISTADO
     */
    public class AbsenceRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the very list instance absenceItemsList pointed to when the adapter was built,
         * not a copy. The class is inner rather than static because its holders call getString and
         * sendAbsenceStateWs on the fragment.
         */
        private final List<AbsenceVo> dataList;

        public AbsenceRecyclerViewAdapter(List<AbsenceVo> dataList) {
            this.dataList = dataList;
        }
        // Crea el ViewHolder con el layout asociado al item
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.absence_item_list, parent, false);
            // One layout and one holder type serve every row, which is why the cast in
            // onBindViewHolder holds.
            return new AbsenceRecyclerViewAdapter.AbsenceViewHolder(view);
        }
        // Enlaza el dato de la ausencia con el ViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AbsenceVo absenceVo = dataList.get(position);
            ((AbsenceRecyclerViewAdapter.AbsenceViewHolder) holder).bindStudentVo(absenceVo);
        }
        // Tamaño del listado
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        // Actualiza el listado con cada item
        void update(final List<AbsenceVo> items) {
            // dataList is cleared before items is copied in, so items must be a different list
            // from dataList; passing the adapter's own list would leave it empty. Collections.sort
            // reorders items in place, so the caller's list ends up sorted too, in AbsenceVo's own
            // ordering.
            dataList.clear();
            Collections.sort(items);
            dataList.addAll(items);
            // notifyDataSetChanged redraws every visible row, because no per-item changes are
            // tracked.
            notifyDataSetChanged();
        }

        // CLASE ALOJAMIENTO DE LOS COMPONENTES QUE REPRESENTA CADA ITEM
        private class AbsenceViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView dateLabelTextView;
            private TextView dateTextView;
            private TextView stateLabelTextView;
            private TextView stateTextView;
            private TextView causeLabelTextView;
            private TextView causeTextView;
            private TextView numBadgeTextView;
            private Button presentButton;
            private Button delayedButton;

            private AbsenceViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;
                // SETING USER VIEWS
                dateLabelTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_date_label);
                dateTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_date);
                stateLabelTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_state_label);
                stateTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_state);
                causeLabelTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_cause_label);
                causeTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_cause);
                numBadgeTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_absence_num_badge);
                presentButton = (Button) itemView.findViewById(R.id.id_button_item_absence_present);
                delayedButton = (Button) itemView.findViewById(R.id.id_button_item_absence_delayed);
            }

            private void bindStudentVo(AbsenceVo absenceVo) {
                // Comprueba si la ausencia es del día actual
                Boolean itemDateIsToday = false;
                // Holders are recycled, so the buttons and the badge are hidden again on every
                // bind. Without this, a row could keep the buttons left over from an earlier
                // pending item of today. This method never shows the badge.
                delayedButton.setVisibility(View.GONE);
                presentButton.setVisibility(View.GONE);
                numBadgeTextView.setVisibility(View.GONE);
                // Si la ausencia tiene fecha la pone en el item
                if (absenceVo.getDate() != null)
                {
                    // Obtenemos la fecha actual
                    Calendar calendar = Calendar.getInstance();
                    int mes = calendar.get(Calendar.MONTH);
                    int dia = calendar.get(Calendar.DAY_OF_MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    // Obtenemos la fecha de la ausencia
                    calendar.setTimeInMillis(absenceVo.getDate());
                    // Both the current date and the absence date come from Calendar in the
                    // device's default time zone, with getDate() read as milliseconds since the
                    // epoch. An absence counts as today only when year, month and day all match.
                    if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) == mes) && (calendar.get(Calendar.DAY_OF_MONTH) == dia)){
                        itemDateIsToday = true;
                    }
                    // The literal "de" is quoted because letters are reserved for pattern fields.
                    // Unquoted, "d" would print the day again and "e" would make the constructor
                    // throw IllegalArgumentException. Day and month names follow the device
                    // locale, and no year is shown.
                    SimpleDateFormat s = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());
                    dateTextView.setText(s.format(calendar.getTime()));
                    dateTextView.setVisibility(View.VISIBLE);
                    dateLabelTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    dateTextView.setVisibility(View.GONE);
                    dateLabelTextView.setVisibility(View.GONE);
                }
                // Si la ausencia tiene estado lo pone en base al tipo
                if (absenceVo.getState() != null)
                {
                    // States are matched ignoring case; any value other than these three is shown
                    // as not justified.
                    if (absenceVo.getState().equalsIgnoreCase("JUSTIFICADO"))
                    {
                        stateTextView.setText(getString(R.string.details_student_absence_state_justify));
                        stateTextView.setVisibility(View.VISIBLE);
                        stateLabelTextView.setVisibility(View.VISIBLE);
                    }
                    else if (absenceVo.getState().equalsIgnoreCase("PRESENTE"))
                    {
                        stateTextView.setText(getString(R.string.details_student_absence_state_present));
                        stateTextView.setVisibility(View.VISIBLE);
                        stateLabelTextView.setVisibility(View.VISIBLE);
                    }
                    else if (absenceVo.getState().equalsIgnoreCase("RETRASADO"))
                    {
                        stateTextView.setText(getString(R.string.details_student_absence_state_delayed));
                        stateTextView.setVisibility(View.VISIBLE);
                        stateLabelTextView.setVisibility(View.VISIBLE);
                    }
                    else // Resto de estados de ausencia no definidos
                    {
                        stateTextView.setText(getString(R.string.details_student_absence_state_no_justify));
                        stateTextView.setVisibility(View.VISIBLE);
                        stateLabelTextView.setVisibility(View.VISIBLE);
                        // Only a not-justified absence dated today gets the present and late
                        // buttons. The 412 branch in showMessageErrorSend handles the reply for a
                        // date that is not the current day.
                        if (itemDateIsToday) {// SI LA FECHA DE LA AUSENCIA ES EL DÍA ACTUAL
                            // Muestra los botones de interacción del tutor
                            delayedButton.setVisibility(View.VISIBLE);
                            presentButton.setVisibility(View.VISIBLE);
                            // Le pone el Tag para devolverle el objeto absenceVo
                            delayedButton.setTag(absenceVo);
                            // The click handlers read the absence from the button tag, so a tap
                            // sends the item bound to that row at that moment.
                            presentButton.setTag(absenceVo);
                            // Crea el listener para el click en el boton. Retraso
                            delayedButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AbsenceVo tagAbsenceVo = (AbsenceVo) v.getTag();
                                            sendAbsenceStateWs(tagAbsenceVo, "RETRASADO");
                                        }
                                    });
                            // Crea el listener para el click en el boton. Presente
                            presentButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AbsenceVo tagAbsenceVo = (AbsenceVo) v.getTag();
                                            sendAbsenceStateWs(tagAbsenceVo, "PRESENTE");
                                        }
                                    });
                        }
                    }
                }
                else
                {
                    // A null state hides the state row; the buttons stay hidden from the reset at
                    // the top.
                    stateTextView.setVisibility(View.GONE);
                    stateLabelTextView.setVisibility(View.GONE);
                }
                // Causa de la ausencia si la tiene
                if (absenceVo.getCause() != null)
                {
                    causeTextView.setText(absenceVo.getCause());
                    causeTextView.setVisibility(View.VISIBLE);
                    causeLabelTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    causeTextView.setVisibility(View.GONE);
                    causeLabelTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /* NOTIFICACIONES
     */
    private void notificationMarkRead()
    {
        // Obtiene el storage de la app par leer los datos guardados
        StateStorage appStorage = StateStorage.getInstance(getContext());
        // Obtiene el cuadro de notificaciones guardado en la memoria
        List<NotificationsVo> notificationsInbox = NotificationsVo.fromJson(appStorage.getNotificationInbox());
        // Si hay notificaciones
        if ((notificationsInbox != null) && (notificationsInbox.size() > 0)) {
            // Recorre todas las notificaciones
            for (NotificationsVo notify : notificationsInbox) {
                // Comprueba que la notificación sea del alumno y tenga tipo de notificación
                if ((notify.getIdStudent().equals(studentVo.getIdStudent())) && (notify.getPushType() != null)) {
                    // Si el usuario es tutor
                    if (supervised.equalsIgnoreCase("extra_supervised_is_tutor")) {
                        // Si la notificación es de ausencia justificada creada por la familia
                        if (notify.getPushType().equalsIgnoreCase("FAMILIA_A_TUTOR_AUSENCIA_JUSTIFICADA")) {
                            // Obtiene el token de la app
                            String token = appStorage.getToken();
                            // Crea el WS para marcar la notificación como leída
                            WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                            // The inbox is the copy kept in StateStorage. Each matching
                            // notification starts its own mark-read request, and each success
                            // triggers a full notification reload and badge refresh. For example,
                            // three matching notifications give three mark-read calls and three
                            // reloads. These tasks are not kept in fields, so onPause does not
                            // cancel them. notify.getIdStudent() must not be null, because equals
                            // is called on it. A tutor marks four push types and a PEC only one;
                            // every other type, and every other role value, is left unread.
                            wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                                // El servicio web se considera válido
                                @Override
                                public void onNotificationMarkReadListener() {
                                    // Llama para que se actualice el contador de notificaciones
                                    loadNotifications();
                                }
                                // Se ha producido un error en la ejecución del servicio web
                                @Override
                                public void onNotificationMarkReadErrorListener(String error) {
                                }
                                // La sesión del usuario ha caducado
                                @Override
                                public void onExpiredSession() {
                                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                }
                            });
                            // Ejecuta la petición
                            wsNotificationMarkReadAsyncTask.execute(token, notify.getIdNotificationInbox().toString());
                        // Si la notificación es de ausencia injustificada creada por el sistema
                        } else if (notify.getPushType().equalsIgnoreCase("SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA")) {
                            // Obtiene el token de la app
                            String token = appStorage.getToken();
                            // Crea el WS para marcar la notificación como leída
                            WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                            wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                                // El servicio web se considera válido
                                @Override
                                public void onNotificationMarkReadListener() {
                                    // Llama para que se actualice el contador de notificaciones
                                    loadNotifications();
                                }
                                // Se ha producido un error en la ejecución del servicio web
                                @Override
                                public void onNotificationMarkReadErrorListener(String error) {
                                }
                                // La sesión del usuario ha caducado
                                @Override
                                public void onExpiredSession() {
                                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                }
                            });
                            // Ejecuta la petición
                            wsNotificationMarkReadAsyncTask.execute(token, notify.getIdNotificationInbox().toString());
                        // Si la notificación es de ausencia justificada creada por secretaría
                        } else if (notify.getPushType().equalsIgnoreCase("SECRETARIA_A_TUTOR_AUSENCIA_JUSTIFICADA")) {
                            // Obtiene el token de la app
                            String token = appStorage.getToken();
                            // Crea el WS para marcar la notificación como leída
                            WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                            wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                                // El servicio web se considera válido
                                @Override
                                public void onNotificationMarkReadListener() {
                                    // Llama para que se actualice el contador de notificaciones
                                    loadNotifications();
                                }
                                // Se ha producido un error en la ejecución del servicio web
                                @Override
                                public void onNotificationMarkReadErrorListener(String error) {
                                }
                                // La sesión del usuario ha caducado
                                @Override
                                public void onExpiredSession() {
                                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                }
                            });
                            // Ejecuta la petición
                            wsNotificationMarkReadAsyncTask.execute(token, notify.getIdNotificationInbox().toString());
                        // Si la notificación es de ausencia justificada creada por el PEC
                        } else if (notify.getPushType().equalsIgnoreCase("PEC_A_TUTOR_AUSENCIA_JUSTIFICADA")) {
                            // Obtiene el token de la app
                            String token = appStorage.getToken();
                            // Crea el WS para marcar la notificación como leída
                            WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                            wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                                // El servicio web se considera válido
                                @Override
                                public void onNotificationMarkReadListener() {
                                    // Llama para que se actualice el contador de notificaciones
                                    loadNotifications();
                                }
                                // Se ha producido un error en la ejecución del servicio web
                                @Override
                                public void onNotificationMarkReadErrorListener(String error) {
                                }
                                // La sesión del usuario ha caducado
                                @Override
                                public void onExpiredSession() {
                                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                }
                            });
                            // Ejecuta la petición
                            wsNotificationMarkReadAsyncTask.execute(token, notify.getIdNotificationInbox().toString());
                        }
                    // Si el usuario es PEC
                    } else if (supervised.equalsIgnoreCase("extra_supervised_is_pec")) {
                        // Si la notificación es de ausencia injustificada creada por el sistema
                        if (notify.getPushType().equalsIgnoreCase("SYS_A_PEC_AUSENCIA_INJUSTIFICADA")) {
                            // Obtiene el token de la app
                            String token = appStorage.getToken();
                            // Crea el WS para marcar la notificación como leída
                            WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                            // For a PEC, only the system's unjustified-absence notice is marked;
                            // the justified notices from family, secretary and PEC are handled
                            // only for tutors.
                            wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                                // El servicio web se considera válido
                                @Override
                                public void onNotificationMarkReadListener() {
                                    // Llama para que se actualice el contador de notificaciones
                                    loadNotifications();
                                }
                                // Se ha producido un error en la ejecución del servicio web
                                @Override
                                public void onNotificationMarkReadErrorListener(String error) {
                                }
                                // La sesión del usuario ha caducado
                                @Override
                                public void onExpiredSession() {
                                    // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                                    mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                }
                            });
                            // Ejecuta la petición
                            wsNotificationMarkReadAsyncTask.execute(token, notify.getIdNotificationInbox().toString());
                        }
                    }
                }
            }
        }
    }
    // CARGA UN CUADRO DE NOTIFICACIONES CON TODAS LOS ITEMS DEL SERVIDOR PARA CONSULTA O MARCAR COMO LEIDOS
    private void loadNotifications(){
        // Obtiene el storage de la app par leer los datos guardados
        StateStorage appStorage = StateStorage.getInstance(getContext());
        // Obtiene el token de la app
        String token = appStorage.getToken();
        // Crea el WS para cargar las notificaciones
        WsLoadNotificationsByEmployedAsyncTask wsLoadNotificationsByEmployedAsyncTask = new WsLoadNotificationsByEmployedAsyncTask(getContext());
        // The loaded list is not used here; a successful load only triggers the badge refresh.
        // Errors are ignored, so the badge keeps its previous count.
        wsLoadNotificationsByEmployedAsyncTask.setListener(new WsLoadNotificationsByEmployedAsyncTask.OnNotificationsLoadedListener() {
            // El servicio web se considera válido
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsList) {
                // Actualiza el contador de notificaciones
                updateBadgeActivity();
            }
            // Se ha producido un error en la ejecución del servicio web
            @Override
            public void onNotificationsLoadedErrorListener(String error) {
            }
            // La sesión del usuario ha caducado
            @Override
            public void onExpiredSession() {
                // Reiniciamos la App en el panel de login con un mensaje de sesión expirada.
                Intent mainActivity = new Intent(getContext(), MainActivity.class);
                mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivity);
            }
        });
        // Ejecuta la petición
        wsLoadNotificationsByEmployedAsyncTask.execute(token);
    }
    // ACTUALIZA EL CONTADOR DE NOTIFICACIONES
    private void updateBadgeActivity()
    {
        // The cast requires the host to be StudentsActivity. Any other host, or no host, throws,
        // the exception is only logged, and the badges stay unchanged.
        try {
            ((StudentsActivity) getActivity()).updateBadges();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
