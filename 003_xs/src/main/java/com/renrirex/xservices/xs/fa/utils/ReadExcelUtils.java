/*
 * Reads a spreadsheet stream into a rectangular grid of strings. The workbook is opened in
 * try-with-resources, so it is closed even when reading fails partway.
 */
package com.renrirex.xservices.xs.fa.utils;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取Excel(xls/xlsx)第一个工作表的数据：从第skipRows行起的非空行，单元格按显示文本取值，各行以""补齐到最宽行的列数
 */
public class ReadExcelUtils {

	public static String[][] getDataByInputStream(InputStream in, int skipRows) throws IOException {
		DataFormatter formatter = new DataFormatter();
		List<String[]> rows = new ArrayList<>();
		int width = 0;
		try (Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			// skipRows is a zero-based row index, so 1 skips only the header row.
			for (int i = skipRows; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				// getLastCellNum is -1 for a row with no cells, so it is clamped to 0, the same
				// size a missing row gets. POI's formatter returns an empty string for a null
				// cell.
				String[] values = new String[row == null ? 0 : Math.max(row.getLastCellNum(), 0)];
				for (int j = 0; j < values.length; j++) {
					values[j] = formatter.formatCellValue(row.getCell(j)).trim();
				}
				if (!String.join("", values).isEmpty()) {
					rows.add(values);
					width = Math.max(width, values.length);
				}
			}
		}
		// Rows of 2 and 4 values give a 2x4 grid whose first row ends in two empty strings.
		String[][] data = new String[rows.size()][width];
		for (int i = 0; i < data.length; i++) {
			Arrays.fill(data[i], "");
			System.arraycopy(rows.get(i), 0, data[i], 0, rows.get(i).length);
		}
		return data;
	}
}
