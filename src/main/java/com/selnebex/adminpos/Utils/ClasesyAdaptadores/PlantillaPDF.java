/*
 * Builds PDF reports and receipts with iText, saves them under a Downloads subfolder and can then
 * open them in ActivityVisualizadorPDF. A caller first runs one of the open methods, which picks a
 * time-stamped file and opens a Document in landscape A4, portrait A4 or a custom ticket size. It
 * then adds metadata, titles, paragraphs, links, images and tables, calls closeDocument, and only
 * after that calls viewPDF. The document, the scratch paragraph and pdfFile are state shared by
 * all these calls, and running an open method again replaces them with a new file. The text, link
 * and table methods log exceptions and carry on, while the image methods rethrow them as unchecked
 * exceptions.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one document in progress at a time; the fields below carry the state from the open call,
 * through the add calls, to closeDocument and viewPDF.
 */
public class PlantillaPDF {


    /**
     * Host activity: it supplies the context for every Toast, the SharedPreferences read by
     * addParagraphTicket and the Intent that starts the viewer.
     */
    private final Activity activity;

    /**
     * Replaced by each open method; every add method and closeDocument dereference it, so one of
     * the open methods must run first.
     */
    private  Document document;

    /**
     * Scratch paragraph that each add method reassigns; addChildP appends to whatever it currently
     * holds, which is why addTitle assigns a fresh one before its addChildP calls.
     */
    private Paragraph paragraph;

    /**
     * Target file chosen by createFile; closeDocument sets it to null when the document never
     * opened, so viewPDF then does nothing.
     */
    private File pdfFile;

    /**
     * Subfolder name under the PDF directory and also the prefix of every file name, so the folder
     * "Cortes" gives .../PDF/Cortes/Cortes followed by the stamp and the suffix.
     */
    private final String Carpeta;

    /**
     * Suffix appended after the time stamp; only createFile reads it, so setNombrePDF affects only
     * files opened after it is called.
     */
    private String  nombrePDF = ".pdf";

    /**
     * File name without the Carpeta prefix (stamp plus suffix); it stays null until an open method
     * runs.
     */
    private String nombreCompletoPDF;




    /**
     * All fonts are bold Times Roman; the 8-point ones serve titles, table headers, table cells
     * and plain paragraphs.
     */
    private final Font ftitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);

    private final Font fSubtitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font ftext = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);

    /**
     * Larger sizes for the centred lines written by addParagraph1 (15 pt) and addParagraph2 (10
     * pt); fHighText below is the only coloured one, used for the date line in addTitle.
     */
    private final Font ftext1 = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private final Font ftext2 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);

    private final Font fHighText = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.RED);




    /**
     * Only stores the references; no folder, file or document exists until one of the open methods
     * runs.
     */
    public PlantillaPDF(Activity activity, String CarpetaUbicacionArchivo) {
        this.activity=activity;
        this.Carpeta = CarpetaUbicacionArchivo;
    }


    /**
     * Landscape A4, because rotate() swaps the A4 width and height. If the stream cannot be
     * created, the exception is logged and the new Document stays unopened, which closeDocument
     * later reports.
     */
    public void openDocument(){
        createFile();
        try {
            document= new Document(PageSize.A4.rotate());
            // The writer must be attached before open() so that the content added afterwards is
            // written to pdfFile.
            PdfWriter.getInstance(document,new FileOutputStream(pdfFile));
            document.open();
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }

    /**
     * Same flow as openDocument, but the page is portrait A4.
     */
    public void openDocument2(){
        createFile();
        try {
            document= new Document(PageSize.A4);
            PdfWriter.getInstance(document,new FileOutputStream(pdfFile));
            document.open();
        }catch (Exception e){
            Log.e("openDocument2",e.toString());
        }
    }
    /**
     * Custom page that is an points wide and al points high (iText units, 72 per inch). The ticket
     * text methods take their width in characters from a preference, not from an.
     */
    public void openDocumentTicket(int an, float al){
        createFile();
        try {
            document= new Document(new Rectangle(an,al));
            PdfWriter.getInstance(document,new FileOutputStream(pdfFile));
            document.open();
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }

    /**
     * Checks isOpen so that a document whose writer failed is not closed. In that case pdfFile is
     * cleared, so viewPDF and NombrePDF no longer offer that file. It must run before viewPDF,
     * since closing is what finishes the PDF on disk.
     */
    public void closeDocument(){
        if (!document.isOpen()) {
            pdfFile = null;
            Toast.makeText(activity, "Error al crear el PDF", Toast.LENGTH_LONG).show();
            return;
        }
        document.close();
        // The message shows a fixed relative path; in both branches of createFile the folder sits
        // under the Download directory.
        Toast.makeText(activity, "Se guardo en: "+"Descargas/AdminWall Restaurantes/PDF/"+Carpeta, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the folder path, creates any missing folders and picks the file name; the file itself
     * is created later by FileOutputStream in the open methods.
     */
    private void createFile(){
        String carpetaRuta;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+ (Q=10)
            // Ruta en la carpeta pública de descargas
            carpetaRuta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    "/AdminWall Restaurantes/PDF/" + Carpeta;
        } else { // Versiones anteriores
            carpetaRuta = Environment.getExternalStorageDirectory() +
                    "/Download/AdminWall Restaurantes/PDF/" + Carpeta;
        }

        File carpeta = new File(carpetaRuta);


        // mkdirs creates every missing parent. If it fails, the method returns without choosing a
        // new file name, and the calling open method then depends on whatever pdfFile already
        // held.
        if (!carpeta.exists()) {
            if (!carpeta.mkdirs()) {

                Toast.makeText(activity,"Error al crear la carpeta",Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The time comes from HoraInternetManager's shared instance rather than new Date(). The
        // pattern gives hours, minutes and seconds, a space, then the day, the short month and the
        // four-digit year. Locale.US keeps the month abbreviation in English whatever the device
        // language, and two files opened within the same second with the same folder and suffix
        // get the same name.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss dd-MMM-yyyy", Locale.US);
        String fecha = sdf.format(horaActual);
        // The full name is Carpeta + stamp + nombrePDF with no separator, so the folder "Cortes"
        // and the default ".pdf" give "Cortes", then the stamp, then ".pdf".
        pdfFile=new File(carpeta, Carpeta+ fecha+nombrePDF);
        nombreCompletoPDF=(fecha+nombrePDF);

    }

    /**
     * Sets the PDF info fields. It dereferences document, so an open method must have run, and
     * unlike the other add methods it has no catch.
     */
    public void addMetaData(String title, String subject,String author){
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    /**
     * Stacks three centred lines inside one paragraph: the account name, the subtitle and a red
     * "Generado el Día" line carrying the given date text.
     */
    public void addTitle(String cuentane, String subtitulo,String fecha){
        try {
            paragraph=new Paragraph();
            addChildP(new Paragraph(cuentane,ftitle));
            addChildP(new Paragraph(subtitulo,fSubtitle));
            addChildP(new Paragraph("Generado el Día: "+fecha,fHighText));
            paragraph.setSpacingAfter(30); //Aqui espacio entre tablas y paragrf
            document.add(paragraph);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }


    /**
     * Centres the child and appends it to the current paragraph field, so it only gives the
     * intended result after addTitle has assigned a fresh container.
     */
    private void addChildP(Paragraph childParagraph){
        childParagraph.setAlignment(Element.ALIGN_CENTER);
        paragraph.add(childParagraph);
    }

    /**
     * Left-aligned body text in the 8-point font, with 5 points of space above and below.
     */
    public void addParagraph(String text){
        try {
            paragraph=new Paragraph(text,ftext);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }
    /**
     * Centred 15-point line with the same 5-point spacing as addParagraph.
     */
    public void addParagraph1(String text){
        try {
            paragraph=new Paragraph(text,ftext1);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }
    /**
     * Centred 10-point variant of addParagraph1.
     */
    public void addParagraph2(String text){
        try {
            paragraph=new Paragraph(text,ftext2);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }

    /**
     * Prepares receipt-style text: it strips the font markup, centres the lines marked [C], then
     * adds the result with the caller's font. The width in characters comes from the
     * BanderaFormatoTicket preference, which counts as false when missing.
     */
    public void addParagraphTicket(String text, Font fuente){
        try {
            SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            // Ancho del ticket en caracteres según el formato configurado
            boolean BanderaFormatodeTicket= preferences.getBoolean("BanderaFormatoTicket",false);
            int caracteres;
            // 48 characters when the flag is true, otherwise 30. These are character counts for
            // dividirYCentrar, not page units.
            if (BanderaFormatodeTicket) {
                caracteres = 48;
            } else {
                caracteres = 30;
            }

            String Destilado = text;
            // Only these exact opening and closing tag strings are removed; any other markup stays
            // in the output as literal text.
            Destilado = Destilado.replace("<font color='bg-black'>", "");
            Destilado = Destilado.replace("</font>", "");
            Destilado = centrarTexto(Destilado, caracteres);

            // trim() removes only characters up to U+0020, so the thin space U+2009 that
            // centrarTexto puts first survives, and with it the padding before the first centred
            // line. Without that prefix, trim would strip the padding and the first [C] line would
            // start at the left margin.
            paragraph=new Paragraph(Destilado.trim(),fuente);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }
    }

    /**
     * Adds a centred clickable link: the Anchor shows text in a 14-point underlined orange font,
     * and its reference is the link string used as the target.
     */
    public void addParagraphTicketHipervinculo(String text,String link){
        try {

            Paragraph paragraph2 = new Paragraph();

            Font hFont = new Font(Font.FontFamily.UNDEFINED,14);

            hFont.setColor(BaseColor.ORANGE);

            hFont.setStyle(Font.FontStyle.UNDERLINE.getValue());

            Anchor anchor = new Anchor(text, hFont);

            anchor.setReference(link);
            paragraph2.add(anchor);
            paragraph2.setAlignment(Element.ALIGN_CENTER);

            document.add(paragraph2);
        }catch (Exception e){
            Log.e("openDocument",e.toString());
        }

    }

    /**
     * Places the bitmap in a borderless one-cell table spanning the page width, with 15 points of
     * padding on each side. Unlike the text methods it throws: a null bitmap raises
     * IllegalArgumentException, and conversion or layout errors become RuntimeException.
     */
    public void addImagen(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("El bitmap del logo es nulo");
        }

        // Convertir el Bitmap a Image directamente
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100. JPEG has no alpha channel, so transparent areas of the
        // bitmap do not stay transparent in the PDF.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Image miimagen;
        try {
            // Crear la imagen para iText con el Bitmap convertido
            miimagen = Image.getInstance(stream.toByteArray());

            } catch (BadElementException | IOException e) {
            throw new RuntimeException(e);
        }


        try {
            // Crear una tabla con una sola celda
            PdfPTable table = new PdfPTable(1);
            PdfPCell cell = new PdfPCell();

            // Configurar la celda para que no tenga borde y ajustarla al contenido
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPaddingLeft(15); // Ajustar padding si necesitas
            cell.setPaddingRight(15);
            cell.addElement(miimagen);
            table.addCell(cell);

            // Ajustar el ancho de la tabla al ancho del documento
            table.setWidthPercentage(100);

            // Añadir la tabla al documento
            document.add(table);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Same as addImagen but with 80 points of padding on each side, which leaves a narrower area
     * for the image inside the same full-width cell.
     */
    public void addImagenQR(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("El bitmap del logo es nulo");
        }

        // Convertir el Bitmap a Image directamente
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Image miimagen;
        try {
            // Crear la imagen para iText con el Bitmap convertido
            miimagen = Image.getInstance(stream.toByteArray());

        } catch (BadElementException | IOException e) {
            throw new RuntimeException(e);
        }


        try {
            // Crear una tabla con una sola celda
            PdfPTable table = new PdfPTable(1);
            PdfPCell cell = new PdfPCell();

            // Configurar la celda para que no tenga borde y ajustarla al contenido
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setPaddingLeft(80); // Ajustar padding si necesitas
            cell.setPaddingRight(80);
            cell.addElement(miimagen);
            table.addCell(cell);

            // Ajustar el ancho de la tabla al ancho del documento
            table.setWidthPercentage(100);

            // Añadir la tabla al documento
            document.add(table);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Generic full-width table: one orange header row from head, then one row per data entry. The
     * column count is head.length, so each row must hold at least that many values. Extra values
     * are ignored, and a shorter row throws ArrayIndexOutOfBoundsException, which the outer catch
     * logs, so none of the table is added.
     */
    public void createTable(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);

            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                try {
                    // Any value Double.parseDouble accepts is replaced by the result of
                    // Herramientas.StringFormatterNumber. For example, "0012" parses to 12.0 and
                    // is reformatted, while "Mesa 4" throws NumberFormatException and is kept as
                    // it is. A null value throws NullPointerException instead, which this catch
                    // does not take.
                    double doubleValue = Double.parseDouble(value);
                    value=Herramientas.StringFormatterNumber(doubleValue);
                } catch (NumberFormatException e) {}
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                pdfPTable.addCell(pdfPCell);
            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell();
                    String value=row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value=Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {}
                    pdfPCell.setPhrase(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }


    /**
     * Totals table for a report. The first two header cells are blank, borderless and white, so
     * titles show only from column 2 onward; headers 2 to 4 share one RGB colour and 5 onward are
     * orange. With a head of length 7: cells 0-1 are empty, 2-4 take the first colour and 5-6 are
     * orange.
     */
    public void TotalesdeReporteCorte(String[] head, ArrayList<String[]> data) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable = new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i = 0; i < head.length; i++) {
                String value = head[i];
                // The header text at indexes 0 and 1 is read but never written into a cell.
                if (i == 0 || i == 1) {
                    pdfPCell = new PdfPCell();
                    pdfPCell.setBorder(PdfPCell.NO_BORDER);
                } else {
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value = Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {
                    }
                    pdfPCell = new PdfPCell(new Phrase(value, fSubtitle));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                }

                // Indexes 0 and 1 fall through to the final else, which gives the blank cells a
                // white background.
                if (i >= 2 && i <= 4) {
                    pdfPCell.setBackgroundColor(new BaseColor(174, 214, 241));
                } else if (i >= 5) {
                    pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                } else {
                    pdfPCell.setBackgroundColor(BaseColor.WHITE);
                }

                pdfPTable.addCell(pdfPCell);
            }

            for (int i = 0; i < data.size(); i++) {
                String[] row = data.get(i);
                for (int j = 0; j < head.length; j++) {
                    pdfPCell = new PdfPCell();
                    String value = row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value = Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {
                    }
                    pdfPCell.setPhrase(new Phrase(value, ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                    // Only body column 5 gets a distinct colour; with fewer than six columns,
                    // every body cell keeps the shared body colour.
                    if (j == 5) {
                        pdfPCell.setBackgroundColor(new BaseColor(212, 172, 13));
                    } else {
                        pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    }

                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("TotalesdeReporteCorte", e.toString());
        }
    }



    /**
     * Full-width table like createTable, except that header column 5 gets a distinct RGB colour;
     * all body cells share one colour.
     */
    public void ReporteCortesTotales(String[] head, ArrayList<String[]> data) {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable = new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i = 0; i < head.length; i++) {
                String value = head[i];

                try {
                    double doubleValue = Double.parseDouble(value);
                    value = Herramientas.StringFormatterNumber(doubleValue);
                } catch (NumberFormatException e) {
                }
                pdfPCell = new PdfPCell(new Phrase(value, fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                if (i == 5) {
                    pdfPCell.setBackgroundColor(new BaseColor(40, 180, 99));
                } else {
                    pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                }

                pdfPTable.addCell(pdfPCell);
            }

            for (int i = 0; i < data.size(); i++) {
                String[] row = data.get(i);
                for (int j = 0; j < head.length; j++) {
                    pdfPCell = new PdfPCell();
                    String value = row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value = Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {
                    }
                    pdfPCell.setPhrase(new Phrase(value, ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);

        } catch (Exception e) {
            Log.e("ReporteCortesTotales", e.toString());
        }
    }




    /**
     * Same as createTable but 40 percent of the page width and with a different header colour;
     * iText centres a table narrower than the page by default.
     */
    public   void createTable2(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);

            pdfPTable.setWidthPercentage(40); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                try {
                    double doubleValue = Double.parseDouble(value);
                    value=Herramientas.StringFormatterNumber(doubleValue);
                } catch (NumberFormatException e) {}
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(new BaseColor(232, 195, 158));
                pdfPTable.addCell(pdfPCell);
            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell();
                    String value=row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value=Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {}
                    pdfPCell.setPhrase(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }



    /**
     * Full-width table that writes header and cell values exactly as given, without numeric
     * reformatting, so codes such as "0012" keep their leading zeros.
     */
    public void createTable3(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);

            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                pdfPTable.addCell(pdfPCell);
            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell();
                    String value=row[j];
                    pdfPCell.setPhrase(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }

    /**
     * Header colours by column index: 4 to 10 take one colour, 11 to 15 another, and all others
     * are orange; with fewer than 16 columns the upper bands are only partly used or not used at
     * all. Header and body values both go through the numeric reformatting.
     */
    public   void tablaReporteCortes(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);

            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                try {
                    double doubleValue = Double.parseDouble(value);
                    value=Herramientas.StringFormatterNumber(doubleValue);
                } catch (NumberFormatException e) {}

                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                if (i >= 4 && i <= 10) {
                    pdfPCell.setBackgroundColor(new BaseColor(169, 208, 142));
                } else if (i >= 11 && i <= 15) {
                    pdfPCell.setBackgroundColor(new BaseColor(255, 80, 80));
                } else {
                    pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                }
                pdfPTable.addCell(pdfPCell);

            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell();
                    String value=row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value=Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {}
                    pdfPCell.setPhrase(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }


    /**
     * Same layout as createTable, except that header column 0 has its own colour.
     */
    public   void tablaTotales(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                try {
                    double doubleValue = Double.parseDouble(value);
                    value=Herramientas.StringFormatterNumber(doubleValue);
                } catch (NumberFormatException e) {}
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                if (i == 0) {
                    pdfPCell.setBackgroundColor(new BaseColor(169, 208, 142));
                } else {
                    pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                }
                pdfPTable.addCell(pdfPCell);

            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell();
                    String value=row[j];
                    try {
                        double doubleValue = Double.parseDouble(value);
                        value=Herramientas.StringFormatterNumber(doubleValue);
                    } catch (NumberFormatException e) {}
                    pdfPCell.setPhrase(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }

    /**
     * Table at 65 percent width with no numeric reformatting; row values are passed straight to
     * Phrase.
     */
    public   void createTable1(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(65); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                pdfPTable.addCell(pdfPCell);
            }

            for (int i=0;i<data.size();i++){
                String[] row=data.get(i);
                for (int j=0;j<head.length;j++){
                    pdfPCell=new PdfPCell(new Phrase(row[j],ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTable",e.toString());
        }
    }

    /**
     * Adds only a 40 percent wide header row; data is accepted but never read, so body rows have
     * to come from another call.
     */
    public   void TotalesTitulos(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(40); //Ancho de tablas - datos
            PdfPCell pdfPCell;
            for (int i=0;i<head.length;i++){
                String value=head[i];
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setBackgroundColor(new BaseColor(232, 195, 158));
                pdfPTable.addCell(pdfPCell);
            }

            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("TotalesTitulo",e.toString());
        }
    }

    /**
     * Renders only head, as a single left-aligned row at 40 percent width in the body colour; data
     * is never read.
     */
    public   void createTableTotales(String[] head, ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(head.length);
            pdfPTable.setWidthPercentage(40); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<head.length;i++){
                String value=head[i];
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                pdfPTable.addCell(pdfPCell);
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createTableTotales",e.toString());
        }
    }

    /**
     * Uses the first entry of data as the header row and the remaining entries as body rows,
     * taking the column count from that first entry. An empty list throws
     * IndexOutOfBoundsException at data.get(0), which is caught and logged, and nothing is added.
     */
    public   void ticketscompletos(ArrayList<String []> data){
        try {
            paragraph=new Paragraph();
            paragraph.setFont(ftext);
            PdfPTable pdfPTable=new PdfPTable(data.get(0).length);
            pdfPTable.setWidthPercentage(100); //Ancho de tablas - datos
            PdfPCell pdfPCell;

            for (int i=0;i<data.get(0).length;i++){
                String value=data.get(0)[i];
                pdfPCell=new PdfPCell(new Phrase(value,fSubtitle));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                // Header colour bands by index: 9-12, 13, 14-20, 21-22 (same RGB as 13) and 23;
                // everything else is orange, including 0-8 and 24 upward.
                if (i >= 9 && i <= 12 ) {
                    pdfPCell.setBackgroundColor(new BaseColor(0, 255, 255));
                }
                else if (i == 13) {pdfPCell.setBackgroundColor(new BaseColor(223, 65, 49));
                }
                else if (i>= 14 && i <= 20 ){ pdfPCell.setBackgroundColor(new BaseColor(118, 209, 36));}
                else if (i>= 21 && i <= 22 ){ pdfPCell.setBackgroundColor(new BaseColor(223, 65, 49));}
                else if (i == 23) {
                    pdfPCell.setBackgroundColor(new BaseColor(204, 160, 228));
                } else {
                    pdfPCell.setBackgroundColor(BaseColor.ORANGE);
                }


                pdfPTable.addCell(pdfPCell);
            }

            // Body values are added one by one with no length check per row. PdfPTable fills cells
            // left to right and wraps at the column count, so a row of a different length shifts
            // the cells after it into the next table row.
            for (int i=1;i<data.size();i++){
                for (String value : data.get(i)) {
                    pdfPCell=new PdfPCell(new Phrase(value,ftext));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setBackgroundColor(new BaseColor(255, 253, 208));
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        }catch (Exception e){
            Log.e("createnuevostickets",e.toString());
        }
    }

    /**
     * Needs pdfFile to be set by an open method and the document to be closed first. Otherwise it
     * may pass an incomplete file, or does nothing when pdfFile is null or missing.
     */
    public void viewPDF(){
        if (pdfFile == null || !pdfFile.exists()) {
            return;
        }
        Intent intent = new Intent(activity, ActivityVisualizadorPDF.class);

        // The viewer activity receives the absolute file path in the "path" extra.
        intent.putExtra("path", pdfFile.getAbsolutePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * Changes the suffix for the next open call only. It must include the extension, because
     * createFile appends nothing else, for example "_corte.pdf".
     */
    public void setNombrePDF(String nombrePDF){
        this.nombrePDF=nombrePDF;
    }
    /**
     * Stamp plus suffix, without the Carpeta prefix or folder; null until an open method runs.
     */
    public String getNombreCompletoPDF(){
        return nombreCompletoPDF;
    }
    /**
     * Returns the File object, not a name; it is null before any open and after closeDocument
     * found the document unopened.
     */
    public File NombrePDF(){
        return pdfFile;
    }


    /**
     * Prepends a line holding a thin space U+2009 and a space, then splits on newlines. Lines
     * starting with [C] or [c] lose the marker, are trimmed and go through dividirYCentrar; every
     * other line is copied with its newline. split drops trailing empty strings, so blank lines at
     * the end of the text disappear.
     */
    private String centrarTexto(String texto, int caracteres) {
        StringBuilder resultado = new StringBuilder();
        texto="\u2009 \n" + texto;
        String[] lineas = texto.split("\n");

        for (String linea : lineas) {
            if (linea.startsWith("[C]") || linea.startsWith("[c]")) {
                String textoCentrar = linea.substring(3).trim();
                resultado.append(dividirYCentrar(textoCentrar, caracteres));
            } else {
                resultado.append(linea).append("\n");
            }
        }
        return resultado.toString();
    }

    /**
     * Greedy word wrap to caracteresMax, then each line is padded on the left with half the unused
     * width. With a limit of 30, "TOTAL A PAGAR" builds "TOTAL A PAGAR " (14 characters, including
     * the trailing space), so (30-14)/2 = 8 spaces precede it.
     */
    private String dividirYCentrar(String texto, int caracteresMax) {
        StringBuilder resultado = new StringBuilder();
        String[] palabras = texto.split(" ");
        StringBuilder lineaActual = new StringBuilder();

        for (String palabra : palabras) {
            // The +1 counts the space appended after the word, so that trailing space also has to
            // fit within the limit.
            if (lineaActual.length() + palabra.length() + 1 <= caracteresMax) {
                lineaActual.append(palabra).append(" ");
            } else {
                // Math.max covers lines longer than the limit: a single 40-character word makes
                // lineaActual 41 long, (30-41)/2 = -5, so no padding is added. Words longer than
                // the limit are never split. If the very first word is too long, lineaActual is
                // still empty here, so a line of 15 spaces (for a limit of 30) is emitted before
                // that word.
                int espaciosAntes = Math.max(0, (caracteresMax - lineaActual.length()) / 2);
                resultado.append(" ".repeat(espaciosAntes)).append(lineaActual.toString().trim()).append("\n");
                lineaActual.setLength(0);
                lineaActual.append(palabra).append(" ");
            }
        }
        // Flushes the last line. Even an empty texto yields one padded blank line, because split
        // returns one empty word, which adds a single space.
        if (lineaActual.length() > 0) {
            int espaciosAntes = Math.max(0, (caracteresMax - lineaActual.length()) / 2);
            resultado.append(" ".repeat(espaciosAntes)).append(lineaActual.toString().trim()).append("\n");
        }
        return resultado.toString();
    }

}
