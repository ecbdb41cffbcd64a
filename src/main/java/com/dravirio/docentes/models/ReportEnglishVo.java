package com.dravirio.docentes.models;

/**
 * Clase ReportEnglishVo
 * Clase que instancia un apartado del informe de inglés: un título y el texto del informe.
 */
public class ReportEnglishVo {

    /** Valores del objeto. */
    private String title = null;
    private String report = null;

    public String getTitle() {
        return title;
    }

    public String getReport() {
        return report;
    }
}
