/*
 * Reads the first sheet of a legacy .xls workbook and turns its product rows into a JSONArray.
 * findHeaderRow first locates a row whose non-blank cell texts, lowercased, equal the six expected
 * names. xlsProductosToJson then maps each name to its column and builds one JSONObject per
 * non-empty row below it, typing integer-like and decimal-like text as numbers. A header row that
 * does not match exactly yields null rather than an empty array, so callers can tell a wrong
 * layout apart from a file with no data.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ExcelJsonUtil {

    /**
     * EXPECTED fixes the spelling and order of the keys written into each object, and EXPECTED_SET
     * is its lowercase form used for matching, so both must list the same six names.
     */
    private static final String[] EXPECTED = new String[] {
            "Producto",
            "Descripcion",
            "Precio1",
            "Costo",
            "Clasificacion",
            "Cocina"
    };

    private static final Set<String> EXPECTED_SET = new HashSet<>(Arrays.asList(
            "producto", "descripcion", "precio1", "costo", "clasificacion", "cocina"
    ));

    /**
     * Lee un .xls (HSSF) y devuelve un JSONArray de objetos con las columnas esperadas.
     * Las filas se saltan si están completamente vacías.
     */
    public static JSONArray xlsProductosToJson(InputStream is) throws Exception {
        try (Workbook wb = new HSSFWorkbook(is)) { // .xls -> HSSFWorkbook
            Sheet sheet = wb.getSheetAt(0);

            // Locale.US makes formatted numbers use a point as the decimal separator, which the
            // numeric patterns further down depend on.
            DataFormatter fmt = new DataFormatter(Locale.US, true);
            // The evaluator is passed only when formatting data cells, so a formula in a data
            // column is output as its computed result.
            FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();

            // When no scanned row matches, this is the sheet's first row, and the strict header
            // check below then rejects it.
            int headerRowIndex = findHeaderRow(sheet, fmt);

            Row headerRow = sheet.getRow(headerRowIndex);
            // Mapa: nombre de columna -> índice real en la hoja
            Map<String, Integer> headerIndex = new HashMap<>();
            // conjunto para validar encabezados exactos
            Set<String> foundHeaders = new HashSet<>();
            // getLastCellNum is one past the last cell index, so the loop covers every cell, and
            // RETURN_BLANK_AS_NULL makes blank cells count as missing.
            for (int c = 0; c < headerRow.getLastCellNum(); c++) {
                Cell cell = headerRow.getCell(c, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (cell == null) continue;
                String val = fmt.formatCellValue(cell).trim();
                if (!val.isEmpty()) {
                    // Lowercasing lets "PRODUCTO" match "producto"; if a name appears twice, the
                    // set keeps one entry and headerIndex keeps the later column, e.g. "Costo" in
                    // column 3 and "COSTO" in column 7 map to 7.
                    String normalized = val.toLowerCase(Locale.ROOT);
                    foundHeaders.add(normalized);
                    if (EXPECTED_SET.contains(normalized)) {
                        headerIndex.put(normalized, c);
                    }
                }
            }

            // Validación estricta de encabezados: deben coincidir exactamente
            // Nota: podrían estar en distinto orden; exigimos la misma lista mínima
            if (foundHeaders.size() != EXPECTED_SET.size() || !foundHeaders.equals(EXPECTED_SET)) {
                return null;
            }
            // También verificar que todos los esperados estén mapeados (por si hubiera duplicados raros)
            if (headerIndex.size() != EXPECTED_SET.size()) {
                return null;
            }

            JSONArray productos = new JSONArray();

            // getLastRowNum is an inclusive index, hence the <=.
            for (int r = headerRowIndex + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) continue;

                JSONObject item = new JSONObject();
                boolean filaVacia = true;

                // Looping over EXPECTED gives every object all six keys, with "" for blank or
                // missing cells.
                for (String col : EXPECTED) {
                    Integer idx = headerIndex.get(col.toLowerCase(Locale.ROOT));
                    String value = "";

                    if (idx != null && idx >= 0) {
                        Cell cell = row.getCell(idx, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                        if (cell != null) {
                            value = fmt.formatCellValue(cell, evaluator).trim();
                        }
                    }

                    // A row counts as empty only when all six mapped columns are blank; text in
                    // other columns does not keep it.
                    if (!value.isEmpty()) filaVacia = false;

                    // Tipar valores numéricos si corresponde
                    if (value.matches("-?(0|[1-9]\\d{0,17})")) {
                        item.put(col, Long.parseLong(value));
                    } else if (value.matches("-?\\d+\\.\\d+")) {
                        item.put(col, Double.parseDouble(value));
                    } else {
                        item.put(col, value);
                    }
                }

                // Empty rows are dropped, so an object's position in the array need not match its
                // sheet row.
                if (!filaVacia) {
                    productos.put(item);
                }
            }

            return productos;
        }
    }

    /**
     * Scans from the first row up to 100 rows past it, inclusive, and returns the first row whose
     * set of non-blank lowercased texts equals EXPECTED_SET, so title rows above the header are
     * skipped.
     */
    private static int findHeaderRow(Sheet sheet, DataFormatter fmt) {
        // escanea las primeras ~100 filas para hallar la fila con EXACTAMENTE las columnas esperadas
        int first = sheet.getFirstRowNum();
        int last = Math.min(sheet.getLastRowNum(), first + 100);
        for (int r = first; r <= last; r++) {
            Row row = sheet.getRow(r);
            if (row == null) continue;
            Set<String> names = new HashSet<>();
            for (int c = 0; c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (cell == null) continue;
                String v = fmt.formatCellValue(cell).trim().toLowerCase(Locale.ROOT);
                if (!v.isEmpty()) names.add(v);
            }
            if (names.equals(EXPECTED_SET)) {
                return r;
            }
        }
        return sheet.getFirstRowNum(); // por defecto, considerar primera fila como encabezados
    }

}
