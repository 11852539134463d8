/*
 * Builds a single-sheet .xls workbook with Apache POI, row by row, then saves it in the public
 * Downloads folder and offers it to other apps through a chooser. The constructor creates the
 * workbook and sheet and resets the row cursor num. Each writer method (titles, one-column lists,
 * styled tables, a totals row) creates rows starting at num and moves it forward, so rows appear
 * in the same order as the calls. The context, workbook, sheet, name and cursor are static, so
 * every instance shares them and the most recent constructor call wins. openDocument or CrearExcel
 * must be called last, because it writes the file, launches the chooser and closes the workbook.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selnebex.adminpos.Utils.HoraInternetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class CreacionExcel {
    /**
     * Used for toasts, the FileProvider lookup and starting the chooser. It is static, so each new
     * instance replaces it.
     */
    private static Context context;
    /**
     * Every writer method takes its fonts and styles from this workbook. It is an HSSF workbook,
     * so the output is the binary .xls format.
     */
    private static Workbook wb;
    /**
     * The only sheet. Every writer method adds its rows here.
     */
    private static Sheet sheet;
    /**
     * Serves as both the sheet name and the first part of the saved file name.
     */
    private static String nombre;
    /**
     * Zero-based index of the next row to create. Writer methods create rows only at this index
     * and then advance it. Calling createRow again at an index already used replaces that row, so
     * a method that forgot to advance num would have its row overwritten by the next call.
     */
    private static int num;
    /**
     * Subfolder under Downloads/AdminWall Restaurantes/Excel/ that CrearExcel saves into. It is
     * the only field that belongs to a single instance.
     */
    private final String carpeta;


    /**
     * Starts a fresh workbook with one sheet named nombre and rewinds the shared cursor to row 0.
     * POI's createSheet rejects names that break the .xls sheet-name rules, such as names longer
     * than 31 characters or names containing characters like / or ?.
     */
    public CreacionExcel(Context context, String nombre, String carpeta) {
        this.context = context;
        this.nombre = nombre;
        this.carpeta = carpeta;
        wb = new HSSFWorkbook();
        sheet = wb.createSheet(nombre);
        num = 0;
    }

    /**
     * Writes, shares and closes the workbook, but discards the File that CrearExcel returns. The
     * saved file, or null on failure, is available only by calling CrearExcel directly.
     */
    public void openDocument(){
        CrearExcel();
    }

    /**
     * Writes a bold 17-point title and a red 10-point date line, both centred in column 3 (the
     * fourth column), then leaves two blank rows. Example: starting at num 0, the title goes in
     * row 0, the date in row 1, and num ends at 4.
     */
    public void Titulo(String titulo, String fecha) {
        Font titulo_ticket = wb.createFont();
        Font subtitulo_ticket = wb.createFont();

        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(titulo);
            titulo_ticket.setBold(true);
            titulo_ticket.setFontHeightInPoints((short) 17);

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }

        // This block also checks titulo, not fecha. An empty titulo writes neither row and only
        // adds the two blank rows. A non-empty titulo writes the date row even when fecha is
        // empty.
        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(fecha);
            subtitulo_ticket.setFontHeightInPoints((short) 10);
            subtitulo_ticket.setColor(IndexedColors.RED.getIndex());

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(subtitulo_ticket);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }
        num +=2;
    }

    /**
     * Writes a single bold 17-point title centred in column 3, followed by two blank rows. An
     * empty title writes nothing but still moves num forward by 2.
     */
    public void TituloNomina(String titulo_ticket) {
        Font titulo_ticket_formato = wb.createFont();
        if (!titulo_ticket.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(titulo_ticket);
            titulo_ticket_formato.setBold(true);
            titulo_ticket_formato.setFontHeightInPoints((short) 17);

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket_formato);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }
        num +=2;
    }

    /**
     * Stacks up to four centred rows in column 3: a bold title, two bold subheadings and a red
     * 10-point note, then two blank rows. Every block checks only titulo. An empty titulo writes
     * nothing and just skips two rows, while an empty nivel1, nivel2 or nota still gets its own
     * row.
     */
    public void TituloClasificacion(String titulo, String nivel1, String nivel2, String nota) {
        Font titulo_ticket = wb.createFont();
        Font titulo_ticket2 = wb.createFont();

        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(titulo);
            titulo_ticket.setBold(true);
            titulo_ticket.setFontHeightInPoints((short) 17);

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }

        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(nivel1);
            titulo_ticket.setBold(true);
            titulo_ticket.setFontHeightInPoints((short) 15);

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }

        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(nivel2);
            titulo_ticket.setBold(true);
            titulo_ticket.setFontHeightInPoints((short) 15);

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }

        if (!titulo.isEmpty()) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(3);
            celda.setCellValue(nota);
            titulo_ticket2.setFontHeightInPoints((short) 10);
            titulo_ticket2.setColor(IndexedColors.RED.getIndex());

            HSSFCellStyle cellStyle = (HSSFCellStyle) wb.createCellStyle();
            cellStyle.setFont(titulo_ticket2);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(cellStyle);
            num++;
        }
        num +=2;
    }

    /**
     * Writes each argument on its own row in column 1, centred, then one blank row. Example: three
     * values starting at row 4 fill rows 4 to 6 and leave num at 8.
     */
    public void Datos(String... celdas_ticket) {
        for (int i = 0; i < celdas_ticket.length; i++) {
            Row fila = sheet.createRow(num);
            Cell celda = fila.createCell(1);
            celda.setCellValue(celdas_ticket[i]);

            CellStyle estiloCelda = wb.createCellStyle();
            estiloCelda.setAlignment(HorizontalAlignment.CENTER);
            celda.setCellStyle(estiloCelda);
            num++;
        }
        num++;
    }

    /**
     * Writes each argument on its own row in column 2 with a light blue fill. Unlike Datos, it
     * adds no blank row afterwards, so the next call starts directly below the last value.
     */
    public void TitulosVenta(String... celdas_ticket){
        // One style is shared by all rows of this call, so each call adds only a single style to
        // the workbook.
        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        for (int i = 0; i < celdas_ticket.length; i++) {
            Row fila = sheet.createRow(num);
            if (fila == null) {
                fila = sheet.createRow(num); // Crear una nueva fila si no existe
            }
            Cell celda = fila.createCell(2);
            celda.setCellValue(celdas_ticket[i]);
            celda.setCellStyle(estiloCelda);
            num++;
        }
    }

    /**
     * Writes a gold, bordered header row from titulos_elementos starting at column 1. It then
     * writes one light-yellow, wrapped row for each array in elementos_nomina, then a blank row.
     * Cell j of any row goes to column j+1, so column 0 stays empty. Rows may differ in length,
     * and each row fills only as many cells as its array holds.
     */
    public void Tabla(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        int numCeldas = elementos_nomina.size();

        // The header style is built once per call and reused for every header cell.
        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            // Column width is measured in 1/256ths of a character: 20 * 384 = 7680, which is 30
            // characters.
            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);
            // The cell is first written as text, then overwritten with a number when the string
            // parses as a double. So "12.50" becomes the number 12.5 and can be used in formulas,
            // while "$12" or "" stays text. parseDouble also accepts forms such as "1e3" or "NaN".
            // A null title throws NullPointerException, which this catch does not handle.
            try {
                double valor = Double.parseDouble(valorC);
                celda.setCellValue(valor);
            } catch (NumberFormatException ignored) {}
        }
        // The header row is done, and data rows start directly below it.
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda_2.setWrapText(true);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        // Rows are written in list order. An empty list leaves only the header row followed by one
        // blank row.
        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                sheet.setColumnWidth(i + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                // Uses the same text-then-number conversion as the header. For example, "3" is
                // stored as the number 3.0 and "Mesa 3" stays text. Entries must not be null.
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}
            }
            num++;
        }
        // Leaves one blank row between this table and whatever is written next.
        num ++;
    }

    /**
     * Same layout and number handling as Tabla, except the header fill is tan instead of gold.
     */
    public void Tabla2(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.TAN.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);
            try {
                double valor = Double.parseDouble(valorC);
                celda.setCellValue(valor);
            } catch (NumberFormatException ignored) {}
        }
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda_2.setWrapText(true);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                sheet.setColumnWidth(i + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}
            }
            num++;
        }
        num ++;
    }

    /**
     * Same table layout as Tabla, except the header cell in column 6 (titulos_elementos[5]) is
     * lime instead of gold. With fewer than six titles, no header cell is recoloured.
     */
    public void ReporteCortesTotales(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        int numCeldas = elementos_nomina.size();

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);
            // When the loop reaches index 5, the gold cell just created in column 6 is created
            // again. This replaces it with a lime cell holding the same title.
            if (j == 5) {
                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.LIME.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda2 = fila.createCell(6);
                celda2.setCellValue(titulos_elementos[5]);
                celda2.setCellStyle(estiloCelda2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}

            }
        }
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda_2.setWrapText(true);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                sheet.setColumnWidth(i + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}
            }
            num++;
        }
        num ++;
    }

    /**
     * Writes one totals row and advances num by one, with no blank row after it. Value i goes to
     * column i+3 and is turquoise, except value 3 (column 6), which is gold. Example: five totals
     * fill columns 3 to 7, and the fourth one sits in gold at column 6, the same column
     * ReporteCortesTotales highlights in its header.
     */
    public void TotalesReporteCortes(double... total) {

        Row row = sheet.createRow(num);

        // Values go to startColumn + i + 1, so a startColumn of 2 puts the first value in column
        // 3. Column 0 is never created, and columns 1 and 2 hold empty strings.
        int startColumn = 2; // Las primeras 3 celdas estarán vacías

        for (int i = 0; i < 2; i++) {
            Cell cell = row.createCell(i + 1);
            cell.setCellValue("");
            sheet.setColumnWidth(i + 1, 20 * 384);
        }

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda.setWrapText(true);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        CellStyle estiloCelda2 = wb.createCellStyle();
        estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda2.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda2.setBorderTop(BorderStyle.THIN);
        estiloCelda2.setBorderBottom(BorderStyle.THIN);
        estiloCelda2.setBorderLeft(BorderStyle.THIN);
        estiloCelda2.setBorderRight(BorderStyle.THIN);

        // Rellenar el resto de la fila con datos
        for (int i = 0; i < total.length; i++) {
            Cell cell = row.createCell(startColumn + i + 1);
            // Totals are stored as numeric cells. No number format is set, so they appear in the
            // default General format.
            cell.setCellValue(total[i]);
            sheet.setColumnWidth(startColumn + i + 1, 20 * 384);
            if(i ==3) {
                cell.setCellStyle(estiloCelda2);
            }else{
                cell.setCellStyle(estiloCelda);
            }
        }
        // Only one row is used, so the next call writes directly beneath the totals.
        num ++;
    }

    /**
     * Builds a wide table like Tabla but recolours header groups by position. Each group is
     * recoloured once the loop reaches its last index: columns 10–13 aqua, 14 red, 15–21 lime,
     * 22–23 red and 24 coral, with the rest gold. The full layout needs at least 24 titles. With
     * fewer, any group whose trigger index is never reached stays gold.
     */
    public void TablaImprimirTicket(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        int numCeldas = elementos_nomina.size();

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);
            // Reached only after columns 15–21 already exist as gold cells. Calling createCell on
            // each column replaces it with a lime cell holding titulos_elementos[a-1], the same
            // title it had, because column c always holds title c-1.
            if (j == 20) {
                for(int a=15; a<=21; a++) {

                    CellStyle estiloCelda2 = wb.createCellStyle();
                    estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                    estiloCelda2.setFillForegroundColor(IndexedColors.LIME.getIndex());
                    estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                    estiloCelda2.setBorderTop(BorderStyle.THIN);
                    estiloCelda2.setBorderBottom(BorderStyle.THIN);
                    estiloCelda2.setBorderLeft(BorderStyle.THIN);
                    estiloCelda2.setBorderRight(BorderStyle.THIN);

                    Cell celda2 = fila.createCell(a);
                    celda2.setCellValue(titulos_elementos[a-1]);
                    celda2.setCellStyle(estiloCelda2);
                    try {
                        double valor = Double.parseDouble(valorC);
                        celda.setCellValue(valor);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Recolours column 14, the cell just created for this index, in red.
            if (j == 13) {

                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.RED.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda2 = fila.createCell(14);
                celda2.setCellValue(titulos_elementos[13]);
                celda2.setCellStyle(estiloCelda2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}

            }

            // Recolours columns 22 and 23 (titles 21 and 22) in red. Column 23 is this index's own
            // cell.
            if (j == 22) {
                for(int b=22; b<=23; b++) {

                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.RED.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda2 = fila.createCell(b);
                celda2.setCellValue(titulos_elementos[b - 1]);
                celda2.setCellStyle(estiloCelda2);

                    try {
                        double valor = Double.parseDouble(valorC);
                        celda.setCellValue(valor);
                    } catch (NumberFormatException ignored) {
                    }
            }
            }
            // Column 24 holds the last title of the full layout and is recoloured coral.
            if (j == 23) {

                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.CORAL.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda2 = fila.createCell(24);
                celda2.setCellValue(titulos_elementos[23]);
                celda2.setCellStyle(estiloCelda2);

                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {
                }

            }

            // Runs at index 12, after columns 10–13 all exist. Each is replaced with an aqua cell
            // holding the same title, before index 13 turns column 14 red.
            if (j == 12) {
                for(int h=10; h<=13;h++) {

                    CellStyle estiloCelda2 = wb.createCellStyle();
                    estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                    estiloCelda2.setFillForegroundColor(IndexedColors.AQUA.getIndex());
                    estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                    estiloCelda2.setBorderTop(BorderStyle.THIN);
                    estiloCelda2.setBorderBottom(BorderStyle.THIN);
                    estiloCelda2.setBorderLeft(BorderStyle.THIN);
                    estiloCelda2.setBorderRight(BorderStyle.THIN);

                    Cell celda2 = fila.createCell(h);
                    celda2.setCellValue(titulos_elementos[h - 1]);
                    celda2.setCellStyle(estiloCelda2);
                    try {
                        double valor = Double.parseDouble(valorC);
                        celda.setCellValue(valor);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

        }
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda_2.setWrapText(true);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        // Data rows use the same light-yellow, wrapped, number-aware format as Tabla, with cell j
        // in column j+1 under its header.
        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                sheet.setColumnWidth(i + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}
            }
            num++;
        }
        num ++;
    }

    /**
     * Writes a header row like Tabla, with columns 5–11 in lime, 12–16 in coral and the rest gold.
     * At least 16 titles are needed to colour both groups. The data cells here do not wrap text.
     */
    public void TablaReporteCortes(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        int numCeldas = elementos_nomina.size();

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);

            // Runs at index 10, the last of the lime group, after columns 5–11 already exist. Each
            // is replaced with a lime cell holding the same title.
            if (j == 10) {

                for(int a=5; a<=11; a++) {
                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.LIME.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda3 =fila.createCell(a);
                celda3.setCellValue(titulos_elementos[a-1]);
                celda3.setCellStyle(estiloCelda2);
                    try {
                        double valor = Double.parseDouble(valorC);
                        celda.setCellValue(valor);
                    } catch (NumberFormatException ignored) {
                    }
            }
            }

            // Index 15 is the last of the coral group (columns 12–16). The same replacement
            // pattern gives those five titles a coral fill.
            if (j == 15) {
                for(int b=12; b<=16; b++) {

                    CellStyle estiloCelda2 = wb.createCellStyle();
                    estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                    estiloCelda2.setFillForegroundColor(IndexedColors.CORAL.getIndex());
                    estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                    estiloCelda2.setBorderTop(BorderStyle.THIN);
                    estiloCelda2.setBorderBottom(BorderStyle.THIN);
                    estiloCelda2.setBorderLeft(BorderStyle.THIN);
                    estiloCelda2.setBorderRight(BorderStyle.THIN);

                    Cell celda2 = fila.createCell(b);
                    celda2.setCellValue(titulos_elementos[b - 1]);
                    celda2.setCellStyle(estiloCelda2);
                    try {
                        double valor = Double.parseDouble(valorC);
                        celda.setCellValue(valor);
                    } catch (NumberFormatException ignored) {}
                }
            }

        }
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                // Here the width uses the column index j + 1, so every column that holds data ends
                // up 30 characters wide.
                sheet.setColumnWidth(j + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {}
            }
            num++;
        }
        num ++;
    }

    /**
     * Same as Tabla, except the first header cell (column 1) is lime. With no titles, the header
     * row is empty but still takes up a row.
     */
    public void TablaTotales(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        int numCeldas = elementos_nomina.size();

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);
            celda.setCellValue(titulos_elementos[j]);

            String valorC = titulos_elementos[j];

            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);

            // At index 0, column 1 is created again with a lime style, which replaces the gold
            // cell just made.
            if (j == 0) {

                CellStyle estiloCelda2 = wb.createCellStyle();
                estiloCelda2.setAlignment(HorizontalAlignment.CENTER);
                estiloCelda2.setFillForegroundColor(IndexedColors.LIME.getIndex());
                estiloCelda2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                estiloCelda2.setBorderTop(BorderStyle.THIN);
                estiloCelda2.setBorderBottom(BorderStyle.THIN);
                estiloCelda2.setBorderLeft(BorderStyle.THIN);
                estiloCelda2.setBorderRight(BorderStyle.THIN);

                Cell celda3 = fila.createCell(1);
                celda3.setCellValue(titulos_elementos[0]);
                celda3.setCellStyle(estiloCelda2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        num++;

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int i = 0; i < elementos_nomina.size(); i++) {
            Row fila2 = sheet.createRow(num);
            String[] celdas = elementos_nomina.get(i);
            for (int j = 0; j < celdas.length; j++) {
                Cell celda = fila2.createCell(j + 1);

                String valorC = celdas[j];
                celda.setCellValue(valorC);
                sheet.setColumnWidth(i + 1, 20 * 384);
                celda.setCellStyle(estiloCelda_2);
                try {
                    double valor = Double.parseDouble(valorC);
                    celda.setCellValue(valor);
                } catch (NumberFormatException ignored) {
                }
            }
            num++;
        }
        num ++;
    }

    /**
     * Writes each value on its own row in column 3 with a lemon fill and text wrapping, then one
     * blank row. It also sets columns 1 through n to 40 * 384 = 15360 units, which is 60
     * characters, one column per value.
     */
    public void Fechas(String... celdas_ticket) {
        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        for (int i = 0; i < celdas_ticket.length; i++) {
            Row fila = sheet.createRow(num);
            if (fila == null) {
                fila = sheet.createRow(num); // Crear una nueva fila si no existe
            }

            Cell celda = fila.createCell(3);
            celda.setCellValue(celdas_ticket[i]);

            estiloCelda.setWrapText(true);
            celda.setCellStyle(estiloCelda);
            sheet.setColumnWidth(i + 1, 40 * 384);

            num++;
        }
        num++;
    }

    /**
     * Writes only a tan header row from titulos_elementos and advances num by one. It adds no
     * blank row afterwards and writes nothing from elementos_nomina.
     */
    public void TablaTitInt(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        CellStyle estiloCelda = wb.createCellStyle();
        estiloCelda.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda.setFillForegroundColor(IndexedColors.TAN.getIndex());
        estiloCelda.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        estiloCelda.setBorderTop(BorderStyle.THIN);
        estiloCelda.setBorderBottom(BorderStyle.THIN);
        estiloCelda.setBorderLeft(BorderStyle.THIN);
        estiloCelda.setBorderRight(BorderStyle.THIN);

        Row fila = sheet.createRow(num);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);

            celda.setCellValue(titulos_elementos[j]);
            sheet.setColumnWidth(j + 1, 20 * 384);
            celda.setCellStyle(estiloCelda);
        }
        num++;
    }
    /**
     * Writes a light-yellow first row from titulos_elementos starting at column 1. It then writes
     * one row for each array in elementos_nomina, starting one column further right at column 2.
     * No blank row follows.
     */
    public void TablaInter(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);

            String valorC = titulos_elementos[j];

            // Unlike Tabla, each value is parsed first and written as text only when parsing
            // fails. For example, "250" is stored as the number 250 and "Mesa 3" as text. A null
            // value throws NullPointerException, which this catch does not handle.
            try {
                double valor = Double.parseDouble(valorC);
                celda.setCellValue(valor);
            } catch (NumberFormatException ignored) {
                celda.setCellValue(valorC);
            }

            celda.setCellStyle(estiloCelda_2);
            sheet.setColumnWidth(j + 1, 20 * 384);
        }
        num++;

        // Data cells start at column 2 (j + 2), so they sit one column to the right of the first
        // row. No column widths are set for them.
        for (String[] celdas : elementos_nomina) {

            Row fila2 = sheet.createRow(num);

            for (int j = 0; j < celdas.length; j++) {
                Cell celda2 = fila2.createCell(j + 2);

                String valorC = celdas[j];

                try {
                    double valor = Double.parseDouble(valorC);
                    celda2.setCellValue(valor);
                }catch (NumberFormatException ignored){
                    celda2.setCellValue(valorC);
                }
                celda2.setCellStyle(estiloCelda_2);
            }
            num++;
        }
    }
    /**
     * Produces the same layout and output as TablaInter: the first row from titulos_elementos at
     * column 1, and the data rows shifted to column 2.
     */
    public void TablaIntAdmin(ArrayList<String[]> elementos_nomina, String... titulos_elementos) {

        Row fila = sheet.createRow(num);

        CellStyle estiloCelda_2 = wb.createCellStyle();
        estiloCelda_2.setAlignment(HorizontalAlignment.CENTER);
        estiloCelda_2.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        estiloCelda_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        estiloCelda_2.setBorderTop(BorderStyle.THIN);
        estiloCelda_2.setBorderBottom(BorderStyle.THIN);
        estiloCelda_2.setBorderLeft(BorderStyle.THIN);
        estiloCelda_2.setBorderRight(BorderStyle.THIN);

        for (int j = 0; j < titulos_elementos.length; j++) {
            Cell celda = fila.createCell(j + 1);

            String valorC = titulos_elementos[j];

            try {
                double valor = Double.parseDouble(valorC);
                celda.setCellValue(valor);
            } catch (NumberFormatException ignored) {
                celda.setCellValue(valorC);
            }

            celda.setCellStyle(estiloCelda_2);
            sheet.setColumnWidth(j + 1, 20 * 384);
        }
        num++;

        for (String[] celdas : elementos_nomina) {

            Row fila2 = sheet.createRow(num);

            for (int j = 0; j < celdas.length; j++) {
                Cell celda2 = fila2.createCell(j + 2);

                String valorC = celdas[j];

                try {
                    double valor = Double.parseDouble(valorC);
                    celda2.setCellValue(valor);
                }catch (NumberFormatException ignored){
                    celda2.setCellValue(valorC);
                }
                celda2.setCellStyle(estiloCelda_2);
            }
            num++;
        }
    }

    /**
     * Saves the workbook as Downloads/AdminWall Restaurantes/Excel/<carpeta>/<nombre>
     * <timestamp>.xls, shows toasts, opens the share chooser on success and finally closes the
     * workbook. Returns the file when it was written, and null otherwise.
     */
    public File CrearExcel(){
        File carpeta;
        // Both branches build the same path, so the result does not depend on the Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"AdminWall Restaurantes/Excel/" + this.carpeta);
        } else {
            carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"AdminWall Restaurantes/Excel/" + this.carpeta);
        }

        // The result of mkdirs is not checked. If the folder cannot be made, createNewFile below
        // throws IOException and the error path runs.
        if (!carpeta.exists()) {
            carpeta.mkdirs();
        }

        // Locale.US keeps the month name in English whatever the device language is. For example,
        // a time of 14:03:05 on day 7 of March gives "140305 07-March-" followed by the four-digit
        // year.
        SimpleDateFormat formato = new SimpleDateFormat("HHmmss dd-MMMM-yyyy", Locale.US);
        // The timestamp comes from HoraInternetManager's getHoraActual and is only formatted here.
        // A null Date would make format throw.
        Date horaFinalDate = HoraInternetManager.getInstancia().getHoraActual();
        String fechaLocal = formato.format(horaFinalDate);

        // Two spaces separate the name from the timestamp. For example, nombre "Ventas" at
        // 14:03:05 gives a file name starting with "Ventas  140305 ".
        File archivo = new File(carpeta, nombre+ "  "+  fechaLocal + ".xls");

        boolean guardado = false;
        try {
            // createNewFile returns false when a file with this name already exists. In that case
            // the workbook is not written and the error toast is shown. Because the name includes
            // seconds, this happens only when two exports with the same name and folder occur
            // within one second.
            boolean fileCreated = archivo.createNewFile();
            if (fileCreated) {
                FileOutputStream fos = new FileOutputStream(archivo);
                // Serialises the whole workbook to the new file. guardado becomes true only after
                // the stream has been closed.
                wb.write(fos);
                fos.close();
                guardado = true;
                Toast.makeText(context, "Archivo creado correctamente", Toast.LENGTH_SHORT).show();

                // The chooser is launched before the save-location toast below is shown.
                Compartir(archivo);
            } else {
                Toast.makeText(context, "Error al crear el archivo", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error al crear el archivo", Toast.LENGTH_SHORT).show();
        }

        if (guardado) {
            // Shown only after a successful write. It names the Downloads subfolder the file went
            // into.
            Toast.makeText(context, "Se guardo en: Descargas/AdminWall Restaurantes/Excel/" + this.carpeta,Toast.LENGTH_LONG).show();
        }

        // The workbook is closed on success and failure alike.
        cerrarExcel();
        // A null result means nothing was written, either because the file already existed or
        // because an IOException occurred.
        return guardado ? archivo : null;
    }
    /**
     * Closes the shared workbook if one exists. An IOException is printed and not rethrown.
     */
    public void cerrarExcel() {
        try {
            if (wb != null) {
                wb.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Offers the saved file to other apps. A content URI comes from FileProvider, and a chooser
     * targets a share (ACTION_SEND) intent with an additional view (ACTION_VIEW) entry.
     */
    private void Compartir(File file) {
        // The authority is the app's package name plus ".fileprovider". It must match a
        // FileProvider declared in the manifest whose paths cover this Downloads folder; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        String mimeType = getMimeType(file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType != null ? mimeType : "*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Read permission is attached to each intent so the receiving app can open the content URI
        // without storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(fileUri, mimeType != null ? mimeType : "*/*");
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(shareIntent, "Compartir o abrir con...");
        // EXTRA_INITIAL_INTENTS adds the view intent as an extra choice alongside the apps that
        // handle the share intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{openIntent});

        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and context is only typed as Context here.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooser);
    }
    private String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
