/*
 * Shows a two-mailbox message screen in which the incoming and outgoing lists are built in place
 * with fixed sample messages when the view is created. Two buttons act as a pair, so selecting one
 * deselects the other and asks updateList to swap the adapter's contents. The adapter copies
 * whatever list it is given into its own list, so switching mailboxes never alters the source
 * lists. Row taps hand the bound MessageVo to showFragmentCommunicationDetail.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.MessageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the incoming and outgoing message lists.
 */
public class StudentsGroupCommunicationPecFragment extends Fragment {

    private RecyclerView communicationRecyclerView;
    private CommunicationRecyclerViewAdapter communicationRecyclerViewAdapter;

    /**
     * Filled in onCreateView and handed to the adapter, which copies their contents. The mailbox
     * buttons pass these lists back in when switching.
     */
    private List<MessageVo> mailboxInList;
    private List<MessageVo> mailboxOutList;

    private Button mailboxInButton;
    private Button mailboxOutButton;

    private Switch activeNotificationSwitch;

    private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_DETAIL = "tag_fragment_communication_detail";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StudentsGroupCommunicationPecFragment() {
    }

    /**
     * Attaches an empty argument Bundle; no values are stored in it.
     */
    public static StudentsGroupCommunicationPecFragment newInstance() {
        StudentsGroupCommunicationPecFragment fragment = new StudentsGroupCommunicationPecFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_student_group_communication_list, container, false);

        mailboxInButton = view
                .findViewById(R.id.id_button_mailbox_in_communication);
        mailboxOutButton = view
                .findViewById(R.id.id_button_mailbox_out_communication);

        // The two buttons' selected flags are always set to opposite values, so exactly one
        // mailbox shows as active after any click.
        mailboxInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailboxOutButton.setSelected(false);
                mailboxInButton.setSelected(true);

                updateList(mailboxInList);
            }
        });

        // Marked selected up front to match the adapter, which starts with the incoming list.
        mailboxInButton.setSelected(true);

        mailboxOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailboxOutButton.setSelected(true);
                mailboxInButton.setSelected(false);

                updateList(mailboxOutList);
            }
        });

        // updateList calls getLayoutManager() on this view, so a layout manager must exist before
        // a mailbox button is clicked; this method does not set one.
        communicationRecyclerView =  view
                .findViewById(R.id.id_recycler_view_communication);

        // The incoming mailbox is seeded with three fixed messages, and no other data source is
        // read.
        mailboxInList = new ArrayList<>();

        MessageVo message = new MessageVo("Secretaría", "Padres",
                "Dravirio estrena nueva imagen corporativa", "11:35",
                "01/04/2018", "Sierra Blanca", "El nuevo imagotipo se compone de tres partes: el escudo, la palabra Dravirio, y el nuevo claim o slogan: Como tú lo harías.\n" +
                "\n" +
                "El escudo se compone de tres luceros que simbolizan la comunidad educativa “padres-profesores-alumnos“. Ahí es donde reside la clave de nuestro proyecto educativo: las tres partes se involucran y colaboran entre sí con un objetivo común y en un prisma de mutua y total confianza. El trazo rojo creciente significa el alto rendimiento, entendido como el alcance del máximo potencial de cada uno. En este sentido, Dravirio es pedagogía de alto rendimiento en competencias y valores para la vida. En concreto, es un trazo que muestra la estela que deja el tercer lucero del imagotipo, el referido a los alumnos: Cuando entras en Dravirio, creces.\n" +
                "\n" +
                "Y el claim: “Como tú lo harías” está basado en la confianza. En la confianza que depositan nuestros padres para la educación de sus hijos: Padres tomando decisiones como lo harían los profesores de sus hijos si fueran sus padres. Y profesores tomando decisiones como si fueran los padres de los alumnos, con el conocimiento que ellos mismos tienen de educación.\n" +
                "\n" +
                "La nueva imagen del grupo educativo se irá adaptando, poco a poco, en todos los elementos de diseño gráfico y soportes visuales. Así mismo, se irá implantando paulatinamente en los colegios y en toda su imagen corporativa.");

        mailboxInList.add(message);

        message = new MessageVo("Secretaría", "Padres",
                "Qué puede hacer la familia por el éxito académico de los hijos", "11:35",
                "10/05/2018", "Sierra Blanca", "Son numerosos los estudios que afirman que la comunicación frecuente entre la familia y el  centro educativo, sentirse parte del colegio y mostrar interés por la formación de los hijos resultan determinantes en sus resultados. Además, la comunicación, la organización y la unidad familiar son base para el desarrollo afectivo y académico.\n" +
                "\n" +
                "El Consejo Escolar del Estado realizó en 2014 un estudio titulado “La implicación de la familia en la educación escolar” que no hacía más que corroborar lo que sociólogos y educadores han estado señalando durante décadas: la elección de un buen colegio y la educación en la responsabilidad influyen y mucho, en el rendimiento académico de los alumnos pero el papel clave lo tiene la familia y ésta tiene que interactuar con el colegio. No obstante, el grado de participación de los padres en la vida escolar no es el único modo en que la familia influye en los resultados académicos de los estudiantes.");
        mailboxInList.add(message);

        message = new MessageVo("Secretaría", "Padres",
                "La magia de los libros más allá de las aulas", "14:35",
                "25/05/2018", "Sierra Blanca", "Los colegios del grupo educativo han celebrado el día de libro con atractivas y divertidas actividades con la lectura como la gran protagonista.\n" +
                "\n" +
                "Incentivar la lectura y el amor por los libros es algo que se hace día a día en los colegios de Dravirio. Pero más visible aún se ha hecho en el Día del Libro, el pasado lunes 23 de abril. Teatros, cuentacuentas, representaciones y recitales han inundado las aulas.\n" +
                "\n" +
                "Hasta los bebés de Maternal y dos años en el colegio Adharaz (Sevilla) han contando con representaciones de sus compañeras de Secundaria. Y en Primaria, un cojín y un libro era lo único que necesitaron, con piano de fondo, cada una embebida y embobada en su propia historia.\n" +
                "\n" +
                "En Monaita (Granada) han organizado un cuenta cuentos y teatros, ambientados en las Crónicas de Narnia.  Y en Mulhacén se han adentrado en la Tierra Media, a través de juegos, libros y escenarios que han transportado a los alumnos a otra realidad.");
        mailboxInList.add(message);

        // The outgoing mailbox is seeded with one fixed message.
        mailboxOutList = new ArrayList<>();

        message = new MessageVo("Me", "Secretaría",
                "Mi hija está enfermo", "14:35",
                "25/05/2018", "Sierra Blanca", "Mi hija hoy se queda en casa ya que se ha levantado con fiebre.");

        mailboxOutList.add(message);

        // The adapter starts on the incoming list, matching the initial button selection.
        communicationRecyclerViewAdapter = new CommunicationRecyclerViewAdapter(mailboxInList);
        communicationRecyclerView.setAdapter(communicationRecyclerViewAdapter);

        return view;
    }

    /**
     * Returns early if no adapter exists yet. Otherwise it waits 200 ms, scrolls to the top and
     * replaces the adapter contents. Example: tapping the outgoing button while the incoming list
     * shows three rows leaves those rows visible for 200 ms, then shows the single outgoing row at
     * position 0.
     */
    private void updateList(final List<MessageVo> messageVoList) {
        if (this.communicationRecyclerViewAdapter == null) {
            return;
        }

        // The Handler is bound to the calling thread's looper, which is the main thread when
        // called from a click. Rapid taps each queue their own runnable, and they run in posting
        // order, so the last tap decides the list shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scroll is requested before the data swap, so the new list is shown from its
                // first row.
                communicationRecyclerView.getLayoutManager()
                        .scrollToPosition(0);

                communicationRecyclerViewAdapter.update(messageVoList);
            }
        }, 200);
    }

    private void showFragmentCommunicationDetail(MessageVo messageItem) {

        // Queues the work on the main looper instead of running it inline, whatever thread calls
        // this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * onCreateViewHolder ignores viewType, so every row inflates message_pec_item_list and is a
     * MessageViewHolder.
     */
    public class CommunicationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        /**
         * Stays null until the constructor's first update call creates it, and is owned by the
         * adapter from then on.
         */
        private List<MessageVo> dataList;

        public CommunicationRecyclerViewAdapter(List<MessageVo> dataList) {
            // Routing through update copies the entries into a new list. Sharing the caller's list
            // would let the clear() in a later update empty a mailbox list.
            update(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View viewTable;

            viewTable = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_pec_item_list, parent, false);
            return new MessageViewHolder(viewTable);

        }

        /**
         * All rows come from message_pec_item_list, so every holder here is a MessageViewHolder.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MessageVo messageVo = dataList.get(position);

            ((MessageViewHolder) holder).bindMessageView(messageVo);

            ((MessageViewHolder) holder).holderView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads messageItem at tap time, so a recycled holder passes the
                            // message currently bound.
                            showFragmentCommunicationDetail(((MessageViewHolder) holder).messageItem);

                        }
                    });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Example: with three inbox rows, update(outbox) clears to zero entries, adds one, and
         * getItemCount then returns 1. An empty argument leaves an empty list.
         */
        void update(List<MessageVo> messageVoList) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }

            dataList.clear();
            dataList.addAll(messageVoList);

            // Forces a full rebind of all rows because no per-item change information is computed.
            notifyDataSetChanged();
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private TextView dateTextView;
            private TextView timeTextView;
            private TextView nameCenterTextView;
            private TextView titleTextView;
            private TextView receiverTextView;
            private MessageVo messageItem;

            private MessageViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;
                dateTextView = itemView.findViewById(R.id.id_text_view_item_message_date);
                timeTextView = itemView.findViewById(R.id.id_text_view_item_message_time);
                nameCenterTextView = itemView.findViewById(R.id.id_text_view_item_message_name_center);
                titleTextView = itemView.findViewById(R.id.id_text_view_item_message_title);
                receiverTextView = itemView.findViewById(R.id.id_text_view_item_message_receiver);
            }

            private void bindMessageView(MessageVo messageVo) {
                // Stored for the click listener before the text fields are filled.
                messageItem = messageVo;
                dateTextView.setText(messageVo.getDate());
                timeTextView.setText(messageVo.getTime());
                nameCenterTextView.setText(messageVo.getNameCenter());
                titleTextView.setText(messageVo.getTitle());
                receiverTextView.setText(messageVo.getReceiver());
            }

        }

    }

}
