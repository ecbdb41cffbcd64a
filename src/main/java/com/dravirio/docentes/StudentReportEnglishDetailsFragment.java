/*
 * Shows and edits one category of a student's English report bulletin: evaluation and skill grades
 * picked from spinners, mock exam marks typed into fields, or a list of suggested paragraphs that
 * can be ticked. The category, bulletin items, mock exam defaults, subject and evaluation arrive
 * as fragment arguments, and onCreateView shows only the section for that category. The score
 * codes for the spinners come from StateStorage or, when none are stored, from a web request whose
 * result makes the fragment rebuild its view. Edits are not kept here but forwarded to the host
 * StudentsActivity or, when there is no activity, to the parent StudentReportEnglishFragment.
 * Changing one of the four grades that texts depend on clears those texts, and paragraph lists are
 * fetched per text category using the grade that category depends on.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadParagraphsAsyncTask;
import com.dravirio.docentes.comunication.WsLoadScoreEnglishEvaluationsAsyncTask;
import com.dravirio.docentes.models.BulletinItemsVo;
import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.MockExamVo;
import com.dravirio.docentes.models.ParagraphsVo;
import com.dravirio.docentes.models.ScoreEnglishEvaluationVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class StudentReportEnglishDetailsFragment extends Fragment {

    /**
     * At most one paragraph request runs at a time. loadParagraphsWs cancels the previous one
     * before starting a new one, and onDestroyView cancels it as well.
     */
    private WsLoadParagraphsAsyncTask wsLoadParagraphsAsyncTask;

    /**
     * Bundle keys shared by newInstance, which stores the inputs, and onCreate, which reads them
     * back. Each value must use the same key on both sides.
     */
    private static final String ARG_BULLETIN_ITEMS = "arg_bulletin_items";
    private static final String ARG_MOCK_EXAM = "arg_mock_exam";
    private static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_SUBJECT = "arg_subject";
    private static final String ARG_EVALUATION = "arg_evaluation";

    /**
     * The student's bulletin items. Those with category EVALUATION hold grades and mock marks, and
     * those with category TEXT hold ticked paragraphs. getScore, getSavedCode, loadBulletinDetails
     * and the paragraph rows all read this list, and updateItemDetails replaces the reference.
     */
    private List<BulletinItemsVo> bulletinItemsVoList;
    /**
     * Each spinner is tagged in onCreateView with the bulletin subcategory it edits, and the
     * shared selection listener reads that tag to know which grade was picked.
     */
    private Spinner evaluationActitudeSpinner;
    private Spinner evaluationHabitsSpinner;
    private Spinner evaluationParticipationSpinner;
    private Spinner evaluationGradeSpinner;
    private Spinner skillsReadingSpinner;
    private Spinner skillsWritingSpinner;
    private Spinner skillsSpeakingSpinner;
    private Spinner skillsListeringSpinner;
    private Spinner skillsLiteratureSpinner;
    private Spinner skillsSpellingSpinner;
    private Spinner skillsCambridgeSpinner;
    private TextView mokTitleTextView;
    private EditText mokTotalEditText;
    private EditText mokPassingEditText;
    private EditText mokExamEditText;
    private TextView noValueGeneralTextView;
    private TextView noValueAttitudeTextView;
    private TextView noValueHabitsTextView;
    private TextView noValueParticipationTextView;
    private TextView noValueFinalTextView;
    private MockExamVo mockExamVo;
    /**
     * Last text seen for each mock field. loadBulletinDetails sets it before writing the field, so
     * the watcher sees the same text and does not report the value it just loaded. Only text that
     * differs, ignoring case, is sent on.
     */
    private String mokTotalLastValue;
    private String mokPassingLastValue;
    private String mokExamLastValue;
    /**
     * Selects the section to show. It is compared ignoring case with EVALUATION, SKILL, GENERAL,
     * ATTITUDE_BEHAVIOUR, WORKS_HABITS, PARTICIPATION_HOMEWORK and FINAL_WORDS, and any other
     * value leaves every section hidden.
     */
    private String category;
    private RecyclerView generalRecyclerView;
    private RecyclerView attitudeRecyclerView;
    private RecyclerView habitsRecyclerView;
    private RecyclerView participationRecyclerView;
    private RecyclerView finalRecyclerView;
    /**
     * Built in onCreateView only when the score list is already loaded. Until then they are null,
     * and updateBulletinCategoryText drops any paragraphs that arrive.
     */
    ReportEnglishItemRecyclerViewAdapter reportEnglishGeneralRecyclerViewAdapter;
    ReportEnglishItemRecyclerViewAdapter reportEnglishAttitudeRecyclerViewAdapter;
    ReportEnglishItemRecyclerViewAdapter reportEnglishHabitsRecyclerViewAdapter;
    ReportEnglishItemRecyclerViewAdapter reportEnglishParticipationItemRecyclerViewAdapter;
    ReportEnglishItemRecyclerViewAdapter reportEnglishFinalRecyclerViewAdapter;
    private SubjectVo subjectVo;
    private WsLoadScoreEnglishEvaluationsAsyncTask wsLoadScoreEnglishEvaluationsAsyncTask;
    private boolean reloadScoreOnResume = false;
    /**
     * Score options in spinner order: item i appears at spinner position i + 1, because position 0
     * is the blank entry. Null until it is read from StateStorage or delivered by the web request.
     */
    private List<ScoreEnglishEvaluationVo> scoreEvaluationVoList;
    /**
     * Set once the first view has been built and never reset. A grade change can clear dependent
     * texts only while it is true.
     */
    private boolean clearTextItem = false;
    /**
     * Score value by code, rebuilt each time the spinner entries are built.
     */
    private Map<String, String> scoreEvaluationVoMap;
    /**
     * Its code is sent with every paragraph request.
     */
    private EvaluationVo evaluationVo;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * inputs travel in the arguments bundle set by newInstance.
     */
    public StudentReportEnglishDetailsFragment() {
    }

    /**
     * Packs the inputs into the arguments bundle so they survive fragment recreation. The bulletin
     * list must be an ArrayList to go into the bundle as a parcelable list.
     */
    public static StudentReportEnglishDetailsFragment newInstance(String category, ArrayList<BulletinItemsVo> bulletinItemsVoArrayList, MockExamVo mockExamVo, SubjectVo subjectVo, EvaluationVo evaluationVo) {
        StudentReportEnglishDetailsFragment fragment = new StudentReportEnglishDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_BULLETIN_ITEMS, bulletinItemsVoArrayList);
        args.putParcelable(ARG_MOCK_EXAM, mockExamVo);
        args.putParcelable(ARG_SUBJECT, subjectVo);
        args.putString(ARG_CATEGORY, category);
        args.putParcelable(ARG_EVALUATION, evaluationVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every input stays null. onCreateView still reads category and, for the
        // text sections, the bulletin list and evaluationVo.
        if (getArguments() != null) {
            bulletinItemsVoList = getArguments().getParcelableArrayList(ARG_BULLETIN_ITEMS);
            mockExamVo = getArguments().getParcelable(ARG_MOCK_EXAM);
            category = getArguments().getString(ARG_CATEGORY);
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
            evaluationVo = getArguments().getParcelable(ARG_EVALUATION);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_student_report_english_details, container, false);

        evaluationActitudeSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_evaluation_actitude);
        evaluationHabitsSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_evaluation_habits);
        evaluationParticipationSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_evaluation_participation);
        evaluationGradeSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_evaluation_grade);
        skillsReadingSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_reading);
        skillsWritingSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_writing);
        skillsSpeakingSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_speaking);
        skillsListeringSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_listering);
        skillsLiteratureSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_literature);
        skillsSpellingSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_spelling);
        skillsCambridgeSpinner = (Spinner) view.findViewById(R.id.id_spinner_report_english_skills_cambridge);
        mokTitleTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_mock_title);
        mokTotalEditText = (EditText) view.findViewById(R.id.id_edit_text_report_english_mock_total);
        mokPassingEditText = (EditText) view.findViewById(R.id.id_edit_text_report_english_mock_passing);
        mokExamEditText = (EditText) view.findViewById(R.id.id_edit_text_report_english_mock_exam);
        generalRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_report_english_general);
        attitudeRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_report_english_attitude);
        habitsRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_report_english_habits);
        participationRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_report_english_participation);
        finalRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_report_english_final);
        noValueGeneralTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_general_no_value);
        noValueAttitudeTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_menu_attitude_no_value);
        noValueHabitsTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_habits_no_value);
        noValueParticipationTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_participation_no_value);
        noValueFinalTextView = (TextView) view.findViewById(R.id.id_text_view_report_english_final_no_value);
        // Must run before the check below. When StateStorage already holds the score list, this
        // call fills scoreEvaluationVoList synchronously. Otherwise it starts the web request and
        // the field keeps its earlier value.
        loadScoreWs();
        // Only a list already held in StateStorage fills the spinners here. A list delivered later
        // through the listener in loadScoreWs has the view built again, and so reaches this block.
        if (scoreEvaluationVoList != null) {
            // Entry 0 is blank so that no grade is selected by default. With three scores coded A,
            // B and C, the entries are blank, A, B, C.
            String codes[] = new String[scoreEvaluationVoList.size() + 1];
            codes[0] = "";
            scoreEvaluationVoMap = new HashMap<>();
            int i = 1;
            for (ScoreEnglishEvaluationVo scoreEvaluationVo : scoreEvaluationVoList) {
                codes[i] = scoreEvaluationVo.getCode();
                scoreEvaluationVoMap.put(scoreEvaluationVo.getCode(), scoreEvaluationVo.getVal());
                i++;
            }
            if (getContext() != null) {
                // One adapter and one listener serve all eleven spinners; the tag set on each
                // spinner below is what tells them apart.
                ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, codes);
                adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0, the blank entry, reports nothing, so a spinner left blank
                        // sends no grade. Position p maps to list item p - 1; for example,
                        // position 2 gives the second score.
                        if (position != 0) {
                            String codeSelected = scoreEvaluationVoList.get(position - 1).getCode();
                            String valSelected = scoreEvaluationVoList.get(position - 1).getVal();
                            // The score's value is shown in the third child of the spinner's row
                            LinearLayout linearLayout = (LinearLayout) view.getParent().getParent();
                            // The cast holds only while the spinner's enclosing LinearLayout has
                            // an EditText at child index 2.
                            EditText editText = ((EditText) linearLayout.getChildAt(2));
                            editText.setText(valSelected);
                            // Spinner picks pass addItem as true, while the mock field watchers
                            // pass false.
                            updateBulletinCategoryEvaluation((String) ((Spinner) view.getParent()).getTag(), codeSelected, valSelected, true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
                evaluationActitudeSpinner.setAdapter(adapterSpinner);
                evaluationActitudeSpinner.setTag("attitude_behaviour");
                evaluationActitudeSpinner.setOnItemSelectedListener(onItemSelectedListener);

                evaluationHabitsSpinner.setAdapter(adapterSpinner);
                evaluationHabitsSpinner.setTag("work_habits");
                evaluationHabitsSpinner.setOnItemSelectedListener(onItemSelectedListener);

                evaluationParticipationSpinner.setAdapter(adapterSpinner);
                evaluationParticipationSpinner.setTag("participation_homework");
                evaluationParticipationSpinner.setOnItemSelectedListener(onItemSelectedListener);

                evaluationGradeSpinner.setAdapter(adapterSpinner);
                evaluationGradeSpinner.setTag("term_grade");
                evaluationGradeSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsReadingSpinner.setAdapter(adapterSpinner);
                skillsReadingSpinner.setTag("reading_skills");
                skillsReadingSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsWritingSpinner.setAdapter(adapterSpinner);
                skillsWritingSpinner.setTag("writing_skills");
                skillsWritingSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsSpeakingSpinner.setAdapter(adapterSpinner);
                skillsSpeakingSpinner.setTag("speaking_skills");
                skillsSpeakingSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsListeringSpinner.setAdapter(adapterSpinner);
                skillsListeringSpinner.setTag("listening_skills");
                skillsListeringSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsLiteratureSpinner.setAdapter(adapterSpinner);
                skillsLiteratureSpinner.setTag("literature_skills");
                skillsLiteratureSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsSpellingSpinner.setAdapter(adapterSpinner);
                skillsSpellingSpinner.setTag("spelling_skills");
                skillsSpellingSpinner.setOnItemSelectedListener(onItemSelectedListener);

                skillsCambridgeSpinner.setAdapter(adapterSpinner);
                skillsCambridgeSpinner.setTag("cambridge_examen_pre");
                skillsCambridgeSpinner.setOnItemSelectedListener(onItemSelectedListener);

                // Each text section gets an empty adapter here. Its paragraphs arrive later
                // through updateBulletinCategoryText, and only for the section whose category was
                // requested.
                reportEnglishGeneralRecyclerViewAdapter = new ReportEnglishItemRecyclerViewAdapter(new ArrayList<ParagraphsVo>());
                generalRecyclerView.setAdapter(reportEnglishGeneralRecyclerViewAdapter);
                reportEnglishAttitudeRecyclerViewAdapter = new ReportEnglishItemRecyclerViewAdapter(new ArrayList<ParagraphsVo>());
                attitudeRecyclerView.setAdapter(reportEnglishAttitudeRecyclerViewAdapter);
                reportEnglishHabitsRecyclerViewAdapter = new ReportEnglishItemRecyclerViewAdapter(new ArrayList<ParagraphsVo>());
                habitsRecyclerView.setAdapter(reportEnglishHabitsRecyclerViewAdapter);
                reportEnglishParticipationItemRecyclerViewAdapter = new ReportEnglishItemRecyclerViewAdapter(new ArrayList<ParagraphsVo>());
                participationRecyclerView.setAdapter(reportEnglishParticipationItemRecyclerViewAdapter);
                reportEnglishFinalRecyclerViewAdapter = new ReportEnglishItemRecyclerViewAdapter(new ArrayList<ParagraphsVo>());
                finalRecyclerView.setAdapter(reportEnglishFinalRecyclerViewAdapter);

                // Each watcher sends the field text under a fixed subcategory name, which also
                // serves as the item code. Because loadBulletinDetails runs after the watchers are
                // attached, a default it writes is reported if it differs from the last value. For
                // example, with no saved total and a mock total of 80, the text "80" is compared
                // with a null last value and is sent.
                mokTotalEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!s.toString().equalsIgnoreCase(mokTotalLastValue)) {
                            mokTotalLastValue = s.toString();
                            updateBulletinCategoryEvaluation("mock_exam_totalMark", "mock_exam_totalMark", s.toString(), false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                mokPassingEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!s.toString().equalsIgnoreCase(mokPassingLastValue)) {
                            mokPassingLastValue = s.toString();
                            updateBulletinCategoryEvaluation("mock_exam_passignMark", "mock_exam_passignMark", s.toString(), false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                mokExamEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!s.toString().equalsIgnoreCase(mokExamLastValue)) {
                            mokExamLastValue = s.toString();
                            updateBulletinCategoryEvaluation("mock_exam_result", "mock_exam_result", s.toString(), false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }

        View viewEvaluation = view.findViewById(R.id.id_view_report_english_evaluation);
        View viewSkills = view.findViewById(R.id.id_view_report_english_skills);
        View viewGeneral = view.findViewById(R.id.id_view_report_english_general);
        View viewAttitude = view.findViewById(R.id.id_view_report_english_attitude);
        View viewHabits = view.findViewById(R.id.id_view_report_english_habits);
        View viewParticipation = view.findViewById(R.id.id_view_report_english_participation);
        View viewFinal = view.findViewById(R.id.id_view_report_english_final);

        // All seven sections start hidden, and each known category then makes exactly one of them
        // visible.
        viewEvaluation.setVisibility(View.GONE);
        viewSkills.setVisibility(View.GONE);
        viewGeneral.setVisibility(View.GONE);
        viewAttitude.setVisibility(View.GONE);
        viewHabits.setVisibility(View.GONE);
        viewParticipation.setVisibility(View.GONE);
        viewFinal.setVisibility(View.GONE);
        if (category.equalsIgnoreCase("EVALUATION")) {
            viewEvaluation.setVisibility(View.VISIBLE);
        } else if (category.equalsIgnoreCase("SKILL")) {
            viewSkills.setVisibility(View.VISIBLE);
        } else if (category.equalsIgnoreCase("GENERAL")) {
            // GENERAL, like FINAL_WORDS, depends on the term grade (see getScore). With a grade
            // value present, the paragraphs for that value are requested. Without one, the section
            // shows its no-value text and the list stays hidden.
            String code = getScore("GENERAL");
            if (code != null && !code.equalsIgnoreCase("")) {
                viewGeneral.setVisibility(View.VISIBLE);
                generalRecyclerView.setVisibility(View.VISIBLE);
                noValueGeneralTextView.setVisibility(View.GONE);
                loadParagraphsWs("GENERAL", code, evaluationVo.getCode());
            } else {
                viewGeneral.setVisibility(View.VISIBLE);

                noValueGeneralTextView.setVisibility(View.VISIBLE);

                generalRecyclerView.setVisibility(View.GONE);
            }
        } else if (category.equalsIgnoreCase("ATTITUDE_BEHAVIOUR")) {
            // Shows the attitude paragraphs only when the attitude grade has a value; the request
            // carries that value and the evaluation code.
            String code = getScore("ATTITUDE_BEHAVIOUR");
            if (code != null && !code.equalsIgnoreCase("")) {
                viewAttitude.setVisibility(View.VISIBLE);
                attitudeRecyclerView.setVisibility(View.VISIBLE);
                noValueAttitudeTextView.setVisibility(View.GONE);
                loadParagraphsWs("ATTITUDE_BEHAVIOUR", code, evaluationVo.getCode());
            } else {
                viewAttitude.setVisibility(View.VISIBLE);
                noValueAttitudeTextView.setVisibility(View.VISIBLE);
                attitudeRecyclerView.setVisibility(View.GONE);
            }
        } else if (category.equalsIgnoreCase("WORKS_HABITS")) {
            String code = getScore("WORKS_HABITS");
            if (code != null && !code.equalsIgnoreCase("")) {
                viewHabits.setVisibility(View.VISIBLE);
                noValueHabitsTextView.setVisibility(View.GONE);
                habitsRecyclerView.setVisibility(View.VISIBLE);
                loadParagraphsWs("WORKS_HABITS", code, evaluationVo.getCode());
            } else {
                viewHabits.setVisibility(View.VISIBLE);
                noValueHabitsTextView.setVisibility(View.VISIBLE);
                habitsRecyclerView.setVisibility(View.GONE);
            }
        } else if (category.equalsIgnoreCase("PARTICIPATION_HOMEWORK")) {
            String code = getScore("PARTICIPATION_HOMEWORK");
            if (code != null && !code.equalsIgnoreCase("")) {
                viewParticipation.setVisibility(View.VISIBLE);
                participationRecyclerView.setVisibility(View.VISIBLE);
                noValueParticipationTextView.setVisibility(View.GONE);
                loadParagraphsWs("PARTICIPATION_HOMEWORK", code, evaluationVo.getCode());
            } else {
                viewParticipation.setVisibility(View.VISIBLE);
                noValueParticipationTextView.setVisibility(View.VISIBLE);
                participationRecyclerView.setVisibility(View.GONE);
            }
        } else if (category.equalsIgnoreCase("FINAL_WORDS")) {
            String code = getScore("FINAL_WORDS");
            if (code != null && !code.equalsIgnoreCase("")) {
                viewFinal.setVisibility(View.VISIBLE);
                finalRecyclerView.setVisibility(View.VISIBLE);
                noValueFinalTextView.setVisibility(View.GONE);
                loadParagraphsWs("FINAL_WORDS", code, evaluationVo.getCode());
            } else {
                viewFinal.setVisibility(View.VISIBLE);
                noValueFinalTextView.setVisibility(View.VISIBLE);
                finalRecyclerView.setVisibility(View.GONE);
            }
        }

        // Runs after the spinners have their adapter, so saved grades can be selected. Without the
        // score list, getPositionScore returns null and no selection is made.
        loadBulletinDetails();
        // Stays true from here on, including when the view is rebuilt. Saved grades that the
        // spinners report back are therefore kept from clearing texts only by the changed check in
        // updateBulletinCategoryEvaluation.
        clearTextItem = true;
        return view;
    }

    /**
     * Maps a text category to the evaluation grade it depends on and returns that bulletin item's
     * value, not its code. GENERAL and FINAL_WORDS both read term_grade, ATTITUDE_BEHAVIOUR reads
     * attitude_behaviour, WORKS_HABITS reads work_habits, and PARTICIPATION_HOMEWORK reads
     * participation_homework, all compared ignoring case. The first matching item wins; the result
     * is null when nothing matches or the type is not one of these five.
     */
    private String getScore(String type) {
        if (type.equalsIgnoreCase("GENERAL")) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase("term_grade")) {
                    return bulletinItemsVo.getValue();
                }
            }
        } else if (type.equalsIgnoreCase("ATTITUDE_BEHAVIOUR")) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase("attitude_behaviour")) {
                    return bulletinItemsVo.getValue();
                }
            }
        } else if (type.equalsIgnoreCase("WORKS_HABITS")) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase("work_habits")) {
                    return bulletinItemsVo.getValue();
                }
            }
        } else if (type.equalsIgnoreCase("PARTICIPATION_HOMEWORK")) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase("PARTICIPATION_HOMEWORK")) {
                    return bulletinItemsVo.getValue();
                }
            }
        } else if (type.equalsIgnoreCase("FINAL_WORDS")) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase("term_grade")) {
                    return bulletinItemsVo.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so a later resume starts another load only if onPause sets it
        // again.
        if (reloadScoreOnResume) {
            reloadScoreOnResume = false;
            loadScoreWs();
        }
    }

    @Override
    public void onPause() {
        // The field is also cleared, so loadScoreWs starts a fresh task next time instead of
        // reusing a cancelled one. A load that had not finished is started again in onResume.
        if (wsLoadScoreEnglishEvaluationsAsyncTask != null) {
            reloadScoreOnResume = wsLoadScoreEnglishEvaluationsAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadScoreEnglishEvaluationsAsyncTask.cancel(true);
            wsLoadScoreEnglishEvaluationsAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // onCreateView requests the paragraphs again when the view is recreated.
        if (wsLoadParagraphsAsyncTask != null) {
            wsLoadParagraphsAsyncTask.cancel(true);
            wsLoadParagraphsAsyncTask = null;
        }
        super.onDestroyView();
    }

    /**
     * A stored list takes precedence: when StateStorage holds one, it is parsed at once and no
     * request is made. Otherwise any request still running is cancelled and replaced, so only one
     * runs, sent with the session token and the subject's center id.
     */
    private void loadScoreWs() {
        StateStorage instance = StateStorage.getInstance(getContext());
        JSONArray scoreEvaluationList = instance.getScoreReportEnglishList();
        if (scoreEvaluationList != null) {
            scoreEvaluationVoList = ScoreEnglishEvaluationVo.fromJson(scoreEvaluationList);
        } else {
            if (wsLoadScoreEnglishEvaluationsAsyncTask != null) {
                wsLoadScoreEnglishEvaluationsAsyncTask.cancel(true);
                wsLoadScoreEnglishEvaluationsAsyncTask = null;
            }
            wsLoadScoreEnglishEvaluationsAsyncTask = new WsLoadScoreEnglishEvaluationsAsyncTask(getContext());
            wsLoadScoreEnglishEvaluationsAsyncTask.setListener(new WsLoadScoreEnglishEvaluationsAsyncTask.OnScoreEvaluationsLoadedListener() {
                @Override
                public void onScoreEvaluationsLoadedListener(List<ScoreEnglishEvaluationVo> scoreEvaluationVos) {
                    scoreEvaluationVoList = scoreEvaluationVos;
                    // The task has stored the list, and onCreateView builds the spinners, the
                    // paragraph lists and the mock fields from the stored one: the view is built
                    // again to have them.
                    if (scoreEvaluationVos != null) {
                        // commitNow runs the detach and attach immediately. This calls
                        // onDestroyView, which cancels the paragraph request, and then
                        // onCreateView, which builds the spinners and requests the paragraphs
                        // again. A null list causes no rebuild, so the spinners stay empty.
                        getFragmentManager().beginTransaction().detach(StudentReportEnglishDetailsFragment.this)
                                .attach(StudentReportEnglishDetailsFragment.this).commitNow();
                    }
                }

                @Override
                public void onScoreEvaluationsLoadedErrorListener(String message) {
                }

                @Override
                public void onExpiredSession() {
                    // Returns the user to MainActivity with the expired-session message. CLEAR_TOP
                    // removes any activities above an existing MainActivity in the task.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // The center id is sent as a string.
            wsLoadScoreEnglishEvaluationsAsyncTask.execute(instance.getToken(), subjectVo.getIdCenter().toString());
        }
    }

    /**
     * Returns the 1-based spinner position of the first score whose code matches ignoring case, or
     * null when none matches. For example, the code of list item 0 gives position 1. Also returns
     * null while the score list is not loaded.
     */
    private Integer getPositionScore(String code) {
        if (scoreEvaluationVoList == null) {
            return null;
        }
        for (ScoreEnglishEvaluationVo scoreEvaluationVo : scoreEvaluationVoList) {
            if (scoreEvaluationVo.getCode().equalsIgnoreCase(code)) {
                return scoreEvaluationVoList.indexOf(scoreEvaluationVo) + 1;
            }
        }
        return null;
    }

    /**
     * Replaces the list by reference, so later reads by getScore, getSavedCode and row binding see
     * the new items. With drawView true, saved grades and mock marks are applied to the current
     * spinners and fields again. Paragraph rows already on screen keep their ticks until they are
     * bound again.
     */
    public void updateItemDetails(List<BulletinItemsVo> bulletinItemsVoList, Boolean drawView) {
        this.bulletinItemsVoList = bulletinItemsVoList;
        if (drawView) {
            loadBulletinDetails();
        }
    }

    /**
     * Applies the saved bulletin to the widgets: grade items select their spinner entry, and mock
     * items fill the mock title and fields. If the list holds several items of the same
     * subcategory, the last one decides.
     */
    private void loadBulletinDetails() {
        if (bulletinItemsVoList != null) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION")) {
                    if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("attitude_behaviour")) {
                        // Spinner selection uses the item's code, whereas getScore reads the
                        // item's value.
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            evaluationActitudeSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("work_habits")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            evaluationHabitsSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("participation_homework")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            evaluationParticipationSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("term_grade")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            evaluationGradeSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("reading_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsReadingSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("writing_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsWritingSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("speaking_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsSpeakingSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("listening_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsListeringSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("literature_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsLiteratureSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("spelling_skills")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsSpellingSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("cambridge_examen_pre")) {
                        Integer position = getPositionScore(bulletinItemsVo.getCode());
                        if (position != null) {
                            skillsCambridgeSpinner.setSelection(position);
                        }
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("mock_exam_certificate")) {
                        // The mock title is a plain TextView with no watcher, so setting it
                        // reports nothing.
                        mokTitleTextView.setText(bulletinItemsVo.getValue());
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("mock_exam_totalMark")) {
                        mokTotalLastValue = bulletinItemsVo.getValue();
                        mokTotalEditText.setText(bulletinItemsVo.getValue());
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("mock_exam_passignMark")) {
                        mokPassingLastValue = bulletinItemsVo.getValue();
                        mokPassingEditText.setText(bulletinItemsVo.getValue());
                    } else if (bulletinItemsVo.getSubcategory().equalsIgnoreCase("mock_exam_result")) {
                        mokExamLastValue = bulletinItemsVo.getValue();
                        mokExamEditText.setText(bulletinItemsVo.getValue());
                    }
                }
            }
        }
        // Mock exam defaults fill only the fields still empty after the bulletin items, so saved
        // marks take precedence. The exam result field has no default.
        if (mockExamVo != null) {
            if (mokTitleTextView.getText().toString().equalsIgnoreCase("")) {
                mokTitleTextView.setText(mockExamVo.getCertificate());
            }
            if (mokTotalEditText.getText().toString().equalsIgnoreCase("")) {
                mokTotalEditText.setText(mockExamVo.getTotalMark() != null ? mockExamVo.getTotalMark().toString() : "");
            }
            if (mokPassingEditText.getText().toString().equalsIgnoreCase("")) {
                mokPassingEditText.setText(mockExamVo.getPassignMark() != null ? mockExamVo.getPassignMark().toString() : "");
            }
        }
    }

    /**
     * Sends a paragraph tick to the host StudentsActivity. The parent fragment is used only when
     * getActivity() returns null.
     */
    private void updateBulletinCategoryText(String category, String itemCode, Boolean addItem, String text) {
        if (getActivity() != null) {
            ((StudentsActivity) getActivity()).updateReportEnglishBulletinText(category, itemCode, addItem, text);
        } else if (getParentFragment() != null) {
            ((StudentReportEnglishFragment) getParentFragment()).updateBulletinText(category, itemCode, addItem, text);
        }
    }

    /**
     * Forwards one grade or mock mark to the host, then clears the texts that depend on it if the
     * grade really changed. For example, with term_grade saved as code A, picking B clears both
     * the GENERAL and FINAL_WORDS texts, while picking A again clears nothing.
     */
    private void updateBulletinCategoryEvaluation(String subCategory, String itemCode, String val, Boolean addItem) {
        // The spinners report the saved grades after onCreateView; a code the bulletin already
        // holds is the saved state being applied, not a change.
        boolean changed = !itemCode.equalsIgnoreCase(getSavedCode(subCategory));
        // changed is computed before forwarding, so it compares against the code held before this
        // update is passed on.
        if (getActivity() != null) {
            ((StudentsActivity) getActivity()).updateReportEnglishBulletinEvaluation(subCategory, itemCode, val, addItem);
        } else if (getParentFragment() != null) {
            ((StudentReportEnglishFragment) getParentFragment()).updateBulletinEvaluation(subCategory, itemCode, val, addItem);
        }
        if (clearTextItem && changed) {
            // Only these four grades have dependent texts; skill grades and mock marks match no
            // branch and clear nothing.
            if (subCategory.equalsIgnoreCase("attitude_behaviour")) {
                clearBulletinText("attitude_behaviour");
            } else if (subCategory.equalsIgnoreCase("work_habits")) {
                clearBulletinText("WORKS_HABITS");
            } else if (subCategory.equalsIgnoreCase("participation_homework")) {
                clearBulletinText("PARTICIPATION_HOMEWORK");
            } else if (subCategory.equalsIgnoreCase("term_grade")) {
                clearBulletinText("GENERAL");
                clearBulletinText("FINAL_WORDS");
            }
        }
    }

    /**
     * Returns the code of the first EVALUATION item with this subcategory, or null when there is
     * none or no list. A null result makes any incoming code count as changed.
     */
    private String getSavedCode(String subCategory) {
        if (bulletinItemsVoList != null) {
            for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                if (bulletinItemsVo.getCategory().equalsIgnoreCase("EVALUATION") && bulletinItemsVo.getSubcategory().equalsIgnoreCase(subCategory)) {
                    return bulletinItemsVo.getCode();
                }
            }
        }
        return null;
    }

    /**
     * type selects the paragraph category, code is the grade value returned by getScore, and
     * evaluationCode comes from evaluationVo. A request already running is cancelled first, so
     * only the latest one can deliver its paragraphs.
     */
    private void loadParagraphsWs(String type, String code, String evaluationCode) {
        if (wsLoadParagraphsAsyncTask != null) {
            wsLoadParagraphsAsyncTask.cancel(true);
            wsLoadParagraphsAsyncTask = null;
        }
        wsLoadParagraphsAsyncTask = new WsLoadParagraphsAsyncTask(getContext());
        wsLoadParagraphsAsyncTask.setListener(new WsLoadParagraphsAsyncTask.OnParagraphsLoadedListener() {
            @Override
            public void onParagraphsLoadedListener(List<ParagraphsVo> paragraphsVoList) {
                // The delivered paragraphs are routed by the category they carry, not by the type
                // that was requested.
                updateBulletinCategoryText(paragraphsVoList);
            }

            @Override
            public void onParagraphsLoadedErrorListener(String message) {
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });
        StateStorage instance = StateStorage.getInstance(getContext());
        wsLoadParagraphsAsyncTask.execute(instance.getToken(), subjectVo.getIdCenter().toString(), type, code, evaluationCode);
    }

    /**
     * Ignores a null or empty list. The first paragraph's category, compared ignoring case, picks
     * the section that receives the whole list. If that section's adapter was never built, the
     * paragraphs are dropped.
     */
    private void updateBulletinCategoryText(List<ParagraphsVo> paragraphsVoList) {
        if (paragraphsVoList != null && paragraphsVoList.size() > 0) {
            String category = paragraphsVoList.get(0).getCategory();
            if (category.equalsIgnoreCase("ATTITUDE_BEHAVIOUR")) {
                if (reportEnglishAttitudeRecyclerViewAdapter != null) {
                    // The adapter is checked when the paragraphs arrive, and the list is applied
                    // 200 ms later, together with showing the list and hiding the no-value text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEnglishAttitudeRecyclerViewAdapter.update(paragraphsVoList);
                            attitudeRecyclerView.setVisibility(View.VISIBLE);
                            noValueAttitudeTextView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            } else if (category.equalsIgnoreCase("WORKS_HABITS")) {
                if (reportEnglishHabitsRecyclerViewAdapter != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEnglishHabitsRecyclerViewAdapter.update(paragraphsVoList);
                            noValueHabitsTextView.setVisibility(View.GONE);
                            habitsRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            } else if (category.equalsIgnoreCase("PARTICIPATION_HOMEWORK")) {
                if (reportEnglishParticipationItemRecyclerViewAdapter != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEnglishParticipationItemRecyclerViewAdapter.update(paragraphsVoList);
                            participationRecyclerView.setVisibility(View.VISIBLE);
                            noValueParticipationTextView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            } else if (category.equalsIgnoreCase("GENERAL")) {
                if (reportEnglishGeneralRecyclerViewAdapter != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEnglishGeneralRecyclerViewAdapter.update(paragraphsVoList);
                            generalRecyclerView.setVisibility(View.VISIBLE);
                            noValueGeneralTextView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            } else if (category.equalsIgnoreCase("FINAL_WORDS")) {
                if (reportEnglishFinalRecyclerViewAdapter != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEnglishFinalRecyclerViewAdapter.update(paragraphsVoList);
                            finalRecyclerView.setVisibility(View.VISIBLE);
                            noValueFinalTextView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
        }
    }

    private void clearBulletinText(String category) {
        if (getActivity() != null) {
            ((StudentsActivity) getActivity()).clearReportEnglishBulletinText(category);
        } else if (getParentFragment() != null) {
            ((StudentReportEnglishFragment) getParentFragment()).clearBulletinText(category);
        }
    }

    /**
     * Declared as an inner class, not static, so rows read the fragment's current
     * bulletinItemsVoList when bound and report ticks through the fragment's methods.
     */
    public class ReportEnglishItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ParagraphsVo> paragraphsVoList;

        public ReportEnglishItemRecyclerViewAdapter(List<ParagraphsVo> paragraphsVoList) {
            // The adapter keeps its own list and copies the given elements into it, so later
            // changes to the caller's list do not reach the rows.
            this.paragraphsVoList = new ArrayList<>();
            update(paragraphsVoList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_english_detail_item_list, parent, false);
            return new ReportEnglishTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ParagraphsVo paragraphsVo = paragraphsVoList.get(position);
            ((ReportEnglishTextViewHolder) holder).bindReportVo(paragraphsVo);
        }

        @Override
        public int getItemCount() {
            return paragraphsVoList.size();
        }

        /**
         * Replaces every row and redraws the whole list.
         */
        public void update(List<ParagraphsVo> paragraphsVoList) {
            this.paragraphsVoList.clear();
            this.paragraphsVoList.addAll(paragraphsVoList);
            notifyDataSetChanged();
        }

        private class ReportEnglishTextViewHolder extends RecyclerView.ViewHolder {

            private TextView itemTextView;
            private CheckBox itemCheckBox;
            private View holderView;


            private ReportEnglishTextViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;
                this.itemTextView = (TextView) holderView.findViewById(R.id.id_text_view_report_english_text);
                this.itemCheckBox = (CheckBox) holderView.findViewById(R.id.id_check_box_report_english_text);
            }

            /**
             * Shows one paragraph and stores it as the checkbox tag, so the checkbox listener
             * reports the paragraph bound last even after the holder is reused.
             */
            private void bindReportVo(ParagraphsVo paragraphsVo) {
                itemTextView.setText(paragraphsVo.getVal());
                itemCheckBox.setTag(paragraphsVo);
                boolean checked = false;
                // A row is ticked when any TEXT item has the paragraph's code and the value
                // "true", both compared ignoring case. Since ticking does not change this list
                // here, a rebound row reflects a tick only after the host supplies an updated
                // list.
                for (BulletinItemsVo bulletinItemsVo : bulletinItemsVoList) {
                    if (bulletinItemsVo.getCategory().equalsIgnoreCase("TEXT")) {
                        if (bulletinItemsVo.getCode().equalsIgnoreCase(paragraphsVo.getCode()) && bulletinItemsVo.getValue().equalsIgnoreCase("true")) {
                            checked = true;
                            break;
                        }
                    }
                }
                // The listener of the holder's previous binding must not report this reset.
                itemCheckBox.setOnCheckedChangeListener(null);
                itemCheckBox.setChecked(checked);
                // Tapping anywhere on the row toggles the box, which fires the checkbox listener
                // below.
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemCheckBox.isChecked()) {
                            itemCheckBox.setChecked(false);
                        } else {
                            itemCheckBox.setChecked(true);
                        }
                    }
                });
                itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sends the paragraph's category, code, new checked state and text, so
                        // unticking also reaches the host, with addItem false.
                        updateBulletinCategoryText(((ParagraphsVo) itemCheckBox.getTag()).getCategory(), ((ParagraphsVo) itemCheckBox.getTag()).getCode(), isChecked, ((ParagraphsVo) itemCheckBox.getTag()).getVal());
                    }
                });
            }
        }
    }
}
