/*
 * Holds the endpoint paths and JSON field names that the Ws*AsyncTask classes combine into
 * requests for the portal's REST API. A task starts a StringBuilder from the API base and appends
 * a relative path after String.format fills its %s placeholders in order. It then uses the
 * *InputField* names as keys of the JSON body it posts and the *OutputField* names as keys it
 * reads from the reply. Every constant is package-private except the Gmail property name, so only
 * code in this package builds requests from them, and changing a string here changes what every
 * caller sends or expects.
 */
package com.dravirio.docentes.comunication;

/**
 * Configuration for the webService
 */
public class CommunicationWsConfiguration {

    /**
     * Base for the relative paths below: it ends in a slash and none of the paths start with one,
     * so appending gives, for tutorial id 42, the base followed by "profesor/tutoria/aceptar/42".
     * A path written with a leading slash would produce a doubled slash.
     */
    static final String WSDirUrlBase = "https://api.campus-portal.example/portal/api/v1.0/";

    /**
     * Host root without the versioned API segment; a path appended to this root does not get the
     * API prefix, so it must carry its own.
     */
    static final String WSDirUrlBaseDocument = "https://api.campus-portal.example/";

    /**
     * A JVM system property that a device never has. When set, the Gmail client talks to that
     * root URL instead of Google's, so that a run on a development machine reaches a local
     * replacement of the Gmail API.
     */
    public static final String GMAIL_ROOT_URL_PROPERTY = "dravirio.gmail.rootUrl";

    /* INPUTS WEBSERVICE */
    //---- WSLogin
    static final String WSLoginUrl = "authenticate/login";
    /**
     * Keys of the login request body; the server reads them by exact name, so a renamed string
     * means it no longer finds that field.
     */
    static final String WSLoginInputFieldEmail = "email";
    static final String WSLoginInputFieldToken = "token";
    static final String WSLoginInputFieldSignature = "signature";
    static final String WSLoginInputFieldLang = "lang";

    //---- WSLogout
    static final String WSLogoutUrl = "authenticate/logout";

    //---- WSRefresh
    static final String WSRefreshUrl = "authenticate/refresh";

    //---- WSLoadSubjects
    static final String WSLoadSubjectsUrl = "profesor/asignaturas/%s/%s";

    //---- WSRegisterDevice
    static final String WSRegisterDeviceUrl = "device/register";

    //---- WSLoadHistoryYears
    static final String WSLoadHistoryYearsUrl = "settings/year/history";

    //---- WSSaveOrUpdateBulletinEnglish
    static final String WSSaveOrUpdateBulletinEnglishUrl = "boletinIngles";

    //---- WSLoadBulletin
    static final String WSLoadBulletinUrl = "boletinIngles/%s/%s/%s/%s";

    //---- WsGeneratePdf
    static final String WSGeneratePdfBulletinalUrl = "boletinIngles/%s/%s/%s/%s/doc";

    //---- WSLoadEmailFamily
    static final String WSLoadEmailFamilyUrl = "profesor/emailFamilia/%s";

    //---- WSLoadAbsenceStudentByTutor
    static final String WSLoadAbsenceStudentByTutorUrl = "profesor/tutelados/%s/ausencias";

    //---- WSLoadSupervisedByTutor
    static final String WSLoadSupervisedByTutorUrl = "profesor/%s/tutelados";

    //---- WSLoadSupervisedByPec
    static final String WSLoadSupervisedByPecUrl = "profesor/%s/pec";

    //---- WSLoadAbsenceStudentByPec
    static final String WSLoadAbsenceStudentByPecUrl = "profesor/pec/%s/ausencias";

    //---- WSSendAbsenceStudentByTutor
    static final String WSSendAbsenceStudentByTutorUrl = "profesor/tutor/ausenciaByDates";
    /**
     * Keys of the body posted to the tutor absence path: two dates bounding the absence, the
     * student id, a reason and a title.
     */
    static final String WSSendAbsenceStudentByTutorInputFieldDateFrom = "fxFrom";
    static final String WSSendAbsenceStudentByTutorInputFieldDateTo = "fxTo";
    static final String WSSendAbsenceStudentByTutorInputFieldIdStudent = "idAlumno";
    static final String WSSendAbsenceStudentByTutorInputFieldReason = "motivo";
    static final String WSSendAbsenceStudentByTutorInputFieldTitle = "titulo";

    //---- WSSendAbsenceStudentByPec
    static final String WSSendAbsenceStudentByPecUrl = "profesor/pec/ausenciaByDates";
    /**
     * Same key strings as the tutor variant, so one body shape fits both paths, but each set is
     * its own constant and editing one leaves the other unchanged.
     */
    static final String WSSendAbsenceStudentByPecInputFieldDateFrom = "fxFrom";
    static final String WSSendAbsenceStudentByPecInputFieldDateTo = "fxTo";
    static final String WSSendAbsenceStudentByPecInputFieldIdStudent = "idAlumno";
    static final String WSSendAbsenceStudentByPecInputFieldReason = "motivo";
    static final String WSSendAbsenceStudentByPecInputFieldTitle = "titulo";

    //---- WSSendAbsenceState
    static final String WSSendAbsenceStateUrl = "profesor/%s/updateEstadoAusenciaAlumno";
    /**
     * Body keys for the absence-state update; the path itself takes one placeholder, filled before
     * these keys are used.
     */
    static final String WSSendAbsenceStateInputFieldDate = "fxAusencia";
    static final String WSSendAbsenceStateInputFieldIdStudent = "idAlumno";
    static final String WSSendAbsenceStateInputFieldState = "estado";

    //---- WSLoadClassRoomBookTutor
    static final String WSLoadClassRoomBookTutorUrl = "profesor/libroAula/tutor/%s";

    //---- WSLoadClassRoomBookPec
    static final String WSLoadClassRoomBookPecrUrl = "profesor/libroAula/pec/%s";

    //---- WSLoadClassRoomBookGroup
    static final String WSLoadClassRoomBookGroupUrl = "profesor/libroAula/%s/%s";

    //---- WSLoadClassRoomBookGroupByTime
    static final String WSLoadClassRoomBookGroupByTimeUrl = "profesor/libroAula/%s/%s/%s";

    //---- WSSendClassRoomBook
    static final String WSSendClassRoomBookUrl = "profesor/libroAula";

    //---- WSLoadStudentsByYear
    static final String WSLoadStudentsByYearUrl = "alumno/%s/%s/alumnos";

    //---- WSSendAssistance
    static final String WSSendAssistanceUrl = "profesor/enviarParteAsistencia";

    //---- WSLoadAssistanceBySubject
    static final String WSLoadAssistanceBySubjectUrl = "profesor/obtenerParteAsistencia";

    //---- WSLoadStudentsBySubject
    static final String WSLoadStudentsBySubjectUrl = "profesor/alumnos";

    //---- WSLoadExpedientStudent
    static final String WSLoadExpedientStudentUrl = "profesor/alumnos/%s/expediente";

    //---- WSLoadEvaluationSubject
    static final String WSLoadEvaluationSubjectUrl = "profesor/asignatura/detalle";

    //---- WSSendEvaluationSubjectStudent
    static final String WSSendEvaluationSubjectStudentUrl = "profesor/asignatura/add/conf";

    //---- WSLoadEvaluationSubjectStudent
    static final String WSLoadEvaluationSubjectStudentUrl = "profesor/asignatura/detalle/%s";

    //---- WSLoadStudentByFamilyCode
    static final String WSLoadStudentByFamilyCodeUrl = "incidencia/%s/familia/%s";

    //---- WSLoadCentersByEmployed
    static final String WSLoadCentersByEmployedUrl = "centro/empleado";

    //---- WSLoadCurrentYear
    static final String WSLoadCurrentYearUrl = "settings/year/current";
    /**
     * Key read from the current-year reply; it has the same text as the filter-year input key
     * below, so a value read here can be sent back under the same name.
     */
    static final String WSLoadCurrentYearOutputFieldYearCode = "year";

    //---- WSLoadFilterYear
    static final String WSLoadFilterYearUrl = "settings/year/filter/%s";
    /**
     * The filter-year path takes the year code as its only placeholder, and its reply is read
     * under the start and end keys.
     */
    static final String WSLoadFilterYearInputFieldYearCode = "year";
    static final String WSLoadFilterYearOutputFieldStart = "start";
    static final String WSLoadFilterYearOutputFieldEnd = "end";

    //---- WSUpdateEvaluationStudent
    static final String WsUpdateEvaluationStudent = "profesor/asignatura/evaluacion/alumno/notaFinal";
    /**
     * Body keys for the final grade update: the subject configuration id and the final grade
     * value.
     */
    static final String WsUpdateEvaluationStudentInputFieldIdConfigurationSubject = "idMateriaConf";
    static final String WsUpdateEvaluationStudentInputFieldNote = "notaFinal";

    //---- WSUpdateNoteTestStudent
    static final String WsUpdateNoteTestStudent = "profesor/asignatura/prueba/evaluacion/alumno";

    //---- WSUpdateNoteTestGroup
    static final String WsUpdateNoteTestGroup = "profesor/asignatura/prueba/evaluacion/grupo";

    //---- WSLoadNoteTestGroup
    static final String WsLoadNoteTestGroup = "profesor/asignaturas/prueba/%s";

    //---- WSLoadEmailAutocompleList
    static final String WSLoadEmailAutocompleListUrl = "profesor/fam/%s/autocomplete";
    /**
     * Body key for the search text in the family email autocomplete; the path takes one
     * placeholder.
     */
    static final String WSLoadEmailAutocompleListFieldKeyword = "keyword";

    //---- WSLoadSuggestion
    static final String WSLoadSuggestionUrl = "tema/%s";

    //---- WSLoadHistoricTutorialSuggestion
    static final String WSLoadHistoricTutorialSuggestionUrl = "profesor/tutoria/alumno/%s/historial";

    //---- WSSendTutorialSuggestion
    static final String WSSendTutorialSuggestionUrl = "profesor/tutoria/alumno/temas";

    //---- WSSendTutorialStudent
    static final String WSSendTutorialStudentUrl = "profesor/tutoria/alumno/conclusiones";

    //---- WSSendTutorialFamily
    static final String WSSendTutorialFamilyUrl = "profesor/tutoria/familia/conclusiones";

    //---- WSSendTutorialAbsent
    static final String WSSendTutorialAbsentUrl = "profesor/tutoria/familia/ausente";

    //---- WSTutorialDone
    static final String WSTutorialDoneUrl = "profesor/tutoria/familia/conclusiones/pasadas";

    //---- WSLoadReportTutorialStudent
    static final String WSLoadReportTutorialStudentUrl = "profesor/%s/reportTutoriaDone/%s/%s";

    //---- WSLoadTutorialsByStudent
    static final String WSLoadTutorialsByStudentUrl = "profesor/tutoria/alumno/%s";

    //---- WSLoadTutorialsAvailable
    static final String WSLoadTutorialsAvailableUrl = "profesor/tutoria/horario";

    //---- WSLoadNotifications
    static final String WSLoadNotificationsUrl = "notificaciones/profesor/inbox";

    //---- WSLoadScore
    static final String WSLoadScoreUrl = "settings/%s/boletinIngles/score";

    //---- WSLoadMockExams
    static final String WSLoadMockExamsUrl = "settings/%s/boletinIngles/mockExams";

    //---- WSLoadMockExamsByGroup
    static final String WSLoadMockExamsByGroupUrl = "settings/%s/boletinIngles/mockExams/%s";

    //---- WSLoadParagraphs
    static final String WSLoadParagraphsUrl = "settings/%s/boletinIngles/%s/%s/%s/paragraphs";

    //---- WSUpdateInfoActivityDiary
    static final String WSUpdateInfoActivityDiaryUrl = "profesor/kinderclose/alumno";

    //---- WSLoadActivityDiary
    static final String WSLoadActivityDiaryUrl = "profesor/kinderclose/alumnos/%s/%s";

    //---- WSConfigActivityDiary
    static final String WSConfigActivityDiaryUrl = "profesor/kinderclose/config";

    //---- WSTutorial
    static final String WSLoadTutorialAllByFamilyUrl = "profesor/tutoria";//Tutorias de ese generadas (todas)
    /**
     * Each tutorial action path with one placeholder gets a single id; WsAcceptTutorialAsyncTask
     * and WsCancelTutorialAsyncTask pass the tutorial id received as their second parameter.
     */
    static final String WSRequestTutorialUrl = "profesor/tutoria/solicitud/%s";//Enviar una tutoria
    static final String WSCancelTutorialUrl = "profesor/tutoria/cancelar/%s";//Cancelar una tutoria
    static final String WSDeleteTutorialUrl = "profesor/tutoria/%s";//Borra jornada de tutoria
    static final String WSDeleteTutorialStudentUrl = "profesor/tutoria/alumno/%s";//Borra un alumno de la  jornada de tutoria
    static final String WSUpdatedTutorialUrl = "profesor/tutoria/update";//Actualiza la jornada
    static final String WSSendTimetableTutorialsUrl = "profesor/tutoria/conf";//Configuro horario de tutoria
    static final String WSAcceptTutorialUrl = "profesor/tutoria/aceptar/%s";//Aceptar tutoria solicitada
    /**
     * Two placeholders, filled in order by String.format; passing only one argument throws
     * MissingFormatArgumentException.
     */
    static final String WSLoadTutorialsTrimesterByFamilyUrl = "profesor/tutoria/familia/%s/%s/trimActual";

    static final String WSLoadTutorialsHistoricByFamilyUrl = "profesor/tutoria/familia/%s/%s/historial";

    /**
     * Two placeholders; the app identifier segment is fixed text and is not formatted in.
     */
    static final String WSLoadCarrouselUrl = "carrosel/%s/imgapp/%s/APP_PROFESORES";

    //---- WSLoadEvaluations
    static final String WSLoadEvaluationsUrl = "settings/%s/evaluations";
    /**
     * Same prefix as the evaluations path with a second placeholder appended, so callers pass the
     * same first argument plus one more.
     */
    static final String WSLoadEvaluationsByTimeStampUrl = "settings/%s/evaluations/%s";

    //---Calendario e incidencias
    static final String WSLoadCalendarTypeUrl = "profesor/scheduleCalendar";//Tipos de eventos
    /**
     * Three placeholders, filled in order.
     */
    static final String WSLoadCalendarEventUrl = "profesor/scheduleCalendar/%s/events/%s/%s";//Eventos aplciables en cada caso
    static final String WSCreateIncidenceUrl = "incidencia/profesores";//Envio de incidencias,
    /**
     * Takes the center id as its single placeholder; WsAutocompleteFamilyNameAsyncTask posts the
     * search text under the keyword key and reads each reply element's val and code keys into a
     * map from val to code.
     */
    static final String WSAutocompleteFamilyNameUrl = "incidencia/%s/familia/autocomplete/nombre";//Autocomplete
    static final String WSAutocompleteFamilyNameInputFieldKeyword = "keyword";
    static final String WSAutocompleteFamilyNameOutputFieldVal = "val";
    static final String WSAutocompleteFamilyNameOutputFieldCode = "code";
    /**
     * Keys of the incidence body; they go out verbatim as JSON field names, so their spelling must
     * stay exactly as the server reads it.
     */
    static final String WSCreateIncidenceInputFieldType = "tipoInciencia";
    static final String WSCreateIncidenceInputFieldNumber = "nroExpediente";
    static final String WSCreateIncidenceInputFieldProtocol = "infoProtocolo";
    static final String WSCreateIncidenceInputFieldDescription = "descricion";
    static final String WSCreateIncidenceInputFieldIdCenter = "idCentro";
    static final String WSCreateIncidenceInputFieldYear = "year";
    static final String WSCreateIncidenceInputFieldStage = "etapa";
    static final String WSCreateIncidenceInputFieldIdEmployed = "idEmpleado";
    static final String WSCreateIncidenceInputFieldFamilyCode = "codigoFamilia";

    //---CHECK VERSION
    static final String WSCheckAppVersionUrl = "settings/vers/APP_PROFESORES/%s/ANDROID";
    /**
     * The version-check path embeds the app identifier and the OS name as literal text; these
     * value constants repeat that text but are not formatted into the path, so changing one does
     * not change the URL.
     */
    static final String WSCheckAppVersionFieldAppValue = "APP_PROFESORES";
    static final String WSCheckAppVersionFieldDeviceOsValueAndroid = "ANDROID";
    /**
     * Reply keys of the version check: one for a URL and one for the update status, which is
     * compared with the three status values that follow.
     */
    static final String WSCheckAppVersionFieldUrl = "u";
    static final String WSCheckAppVersionFieldUpdate = "s";
    static final String WSCheckAppVersionFieldUpdateNoneValue = "NA";//NONE UPDATE
    static final String WSCheckAppVersionFieldUpdateOptionalValue = "OP";//OPTIONAL UPDATE
    static final String WSCheckAppVersionFieldUpdateMandatoryValue = "MA";//MANDATORY UPDATE

    //---Change status to final
    static final String WSChangeStatusToFinalUrl = "boletinIngles/%s/%s/%s/statusTofinal/%s";

    //---Notifications
    static final String WSNotificationMarkReadUrl = "notificaciones/%s/read";

    /* OUTPUTS WEBSERVICE */
    //---- WSLogin
    static final String WSLoginOutputOutputFieldCode = "c";
    /**
     * Keys read from the login reply; JSON key lookup is case-sensitive, so the uppercase role key
     * does not match a lowercase one.
     */
    static final String WSLoginOutputOutputFieldToken = "t";
    static final String WSLoginOutputOutputFieldIdEmployee = "i";
    static final String WSLoginOutputOutputFieldNameEmployed = "name";
    static final String WSLoginOutputOutputFieldSurname1Employed = "surname1";
    static final String WSLoginOutputOutputFieldSurname2Employed = "surname2";
    static final String WSLoginOutputOutputFieldYearCourse = "y";
    static final String WSLoginOutputOutputFieldFullNameEmployed = "fullname";
    static final String WSLoginOutputOutputFieldRol = "G";
}
