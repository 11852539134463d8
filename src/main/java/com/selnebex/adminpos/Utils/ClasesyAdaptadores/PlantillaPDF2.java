/*
 * Writes a landscape A4 PDF report with iText into Downloads/AdminWall Restaurantes/PDF/<Carpeta>,
 * then opens it in ActivityVisualizadorPDF. The methods share the document, paragraph and pdfFile
 * fields, so the order matters: setNombrePDF if wanted, then openDocument, then any mix of
 * addMetaData, addTitle, addParagraph and createTable, then closeDocument, then viewPDF. Each
 * content method catches and logs its own exceptions, so a failed piece is skipped while later
 * ones are still added.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlantillaPDF2 {

    /**
     * document and pdfWriter are made by openDocument; paragraph is replaced by each addTitle,
     * addParagraph or createTable call.
     */
    private Document document;
    private PdfWriter pdfWriter;
    private Paragraph paragraph;

    private final Context context;
    private final String stringFilePath = Environment.getExternalStorageDirectory().getPath();
    /**
     * All four fonts are Times Roman 8 pt bold; only fHighText differs, being red, and it marks
     * the generation-date line.
     */
    private final Font ftitle =new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fSubtitle =new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font ftext =new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font fHighText =new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.RED);
    /**
     * Suffix placed after Carpeta and the timestamp in the file name; it stays ".pdf" unless
     * setNombrePDF replaces it.
     */
    private String nombrePDF = ".pdf";

    File destinoArchivo;
    String Carpeta;
    private File pdfFile;
    private String nombreCompletoPDF;

    public PlantillaPDF2(Context context, String Carpeta)
    {
        this.context = context;
        this.Carpeta = Carpeta;

    }

    /**
     *  Método para abrir documento
     */
    public void openDocument(){
        // The file name is fixed here from the current time, so a setNombrePDF call made after
        // this has no effect on the file.
        createFile();
        try {
            // Rotating A4 gives a landscape page, wider than it is tall.
            document = new Document(PageSize.A4.rotate());
            pdfWriter = PdfWriter.getInstance( document , new FileOutputStream( pdfFile ) );
            document.open();
        }catch (Exception e){
            Log.e("openDocument", e.toString());
            // No file was made, so viewPDF opens nothing
            pdfFile = null;
            Toast.makeText(context, "Error al crear el PDF", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Puedes visualizar los archivos en la carpeta Descargas/AdminWall Restaurantes/PDF/"+ Carpeta +" guardada en sus archivos",Toast.LENGTH_LONG).show();
    }

    /**
     * Método para cerrar documento
     */
    public void closeDocument(){
        // Must run after all content and before viewPDF so the viewer gets a finished file; add
        // calls made after this fail and are only logged.
        document.close();
    }

    /**
     *  Método crear carpeta y archivo PDF para todas las Versiones de Android
     */
    private void createFile(){
        // The folder is Carpeta under Downloads/AdminWall Restaurantes/PDF; each SDK branch below
        // builds this same path.
        destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/PDF/"+Carpeta);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/PDF/"+Carpeta);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/PDF/"+Carpeta);
            } else {
                destinoArchivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/PDF/"+Carpeta);
            }
        }

        if (!destinoArchivo.exists()) {
            destinoArchivo.mkdirs();
        }

        Date tiempoactual = HoraInternetManager.getInstancia().getHoraActual();
        // HHmmss, then day, abbreviated month and four-digit year; at 14:05:09 the text starts
        // with 140509, and the month text follows the default locale.
        String formato = "HHmmss dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        String fechaFormateada = sdf.format(tiempoactual);

        // Carpeta and the timestamp are joined with no separator, so Carpeta "Ventas" gives
        // Ventas140509 plus the date part and ".pdf"; two files for the same Carpeta in the same
        // second share a name, and FileOutputStream overwrites the first.
        pdfFile = new File( destinoArchivo, Carpeta+ fechaFormateada + nombrePDF );
        // Nombre del archivo sin la carpeta
        nombreCompletoPDF = fechaFormateada + nombrePDF;
    }

    /**
     * Método para añadir información al PDF
     * @param title Titulo de la ventana del documento
     * @param subject Asunto del documento
     * @param keywords Autor del documento
     */
    public void addMetaData( String title, String subject, String keywords ){
        document.addTitle( title );
        document.addSubject( subject );
        document.addAuthor( keywords );
    }

    /**
     * Método para añadir título principal del pdf
     * @param title Título de la tabla
     * @param subtitle Subtítulo de la tabla
     * @param date Fecha del reporte
     */
    public void addTitle( String title, String subtitle, String date ){
        try {
            // A fresh parent paragraph holds the three centred lines as one block with a 30-point
            // gap below.
            paragraph = new Paragraph();
            addChildP( new Paragraph( title, ftitle) );
            addChildP( new Paragraph( subtitle, fSubtitle) );
            addChildP( new Paragraph( "Generado el dia " + date, fHighText) );
            paragraph.setSpacingAfter( 30 );
            document.add( paragraph );
        }catch (Exception e){
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * Appends to the paragraph field, so it only works right after addTitle has assigned a new
     * Paragraph to it.
     */
    private void addChildP( Paragraph childParagraph ) {
        childParagraph.setAlignment( Element.ALIGN_CENTER );
        paragraph.add( childParagraph );
    }

    /**
     * Método para agregar parrafo al documento
     * @param text Texto del párrafo
     */
    public void addParagraph( String text ){
        try {
            // Each call adds its own paragraph with 5 points of space above and below.
            paragraph = new Paragraph( text, ftext );
            paragraph.setSpacingAfter( 5 );
            paragraph.setSpacingBefore( 5 );
            document.add( paragraph );
        }catch (Exception e){
            Log.e("openDocument", e.toString());
        }
    }

    /**
     * Método para crear Tabla con cantidad de columnas variable
     * @param header Encabezados
     * @param clients Lista con el contenido de las filas
     */
    public void createTable( String[] header, ArrayList<String[]> clients ){
        try {
            paragraph = new Paragraph();
            paragraph.setFont( ftext );
            // Column count comes from header.length; header {A, B, C} with two rows gives three
            // grey header cells and six body cells, filled row by row.
            PdfPTable pdfPTable = new PdfPTable( header.length );
            pdfPTable.setWidthPercentage( 100 );
            PdfPCell pdfPCell;
            int indexC = 0;
            while( indexC < header.length ){
                pdfPCell = new PdfPCell( new Phrase( header[indexC++], fSubtitle) );
                pdfPCell.setHorizontalAlignment( Element.ALIGN_CENTER );
                pdfPCell.setBackgroundColor( BaseColor.LIGHT_GRAY );
                pdfPTable.addCell( pdfPCell );
            }
            int indexR = 0;
            // An empty clients list still produces a table holding only the header row.
            while( indexR < clients.size() ){
                // Each row needs at least header.length entries: extras are ignored, and a shorter
                // row throws inside the try, so the whole table is dropped and only logged.
                String[] row = clients.get( indexR++ );
                indexC = 0;
                while( indexC < header.length ){
                    pdfPCell = new PdfPCell( new Phrase( row[indexC++], ftext) );
                    pdfPCell.setHorizontalAlignment( Element.ALIGN_CENTER );
                    pdfPTable.addCell( pdfPCell );
                }
            }
            paragraph.add( pdfPTable );
            document.add( paragraph );
        }catch (Exception e){
            Log.e("createTable", e.toString());
        }
    }

    /**
     * pdfFile is null until openDocument has made the file; until then this does nothing.
     */
    public void viewPDF(){
        if (pdfFile == null) {
            return;
        }
        Intent intent = new Intent(context, ActivityVisualizadorPDF.class);
        intent.putExtra("path", pdfFile.getAbsolutePath() );
        // The new-task flag lets startActivity work when context is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Call before openDocument; a new value must carry its own extension.
     */
    public void setNombrePDF(String nombre) {
        nombrePDF = nombre;
    }

    /**
     * Null before openDocument and after a failed open.
     */
    public File getArchivoPDF() {
        return pdfFile;
    }
}
