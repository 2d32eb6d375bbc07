/*
 * Exports AAO keywords to a semicolon-separated Cp1252 CSV file. Each unit of a keyword becomes
 * one row built by AaoCsvMapper from the keyword, the unit and its priority. The priority is the
 * 1-based index of the unit list in the keyword's units array. Rows that fail conversion are
 * collected and reported together, while I/O failures are reported on their own.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import de.jaldavo.monitor.view.status.controller.helper.csv.AaoCsvEntry;
import de.jaldavo.monitor.view.status.controller.helper.mapper.AaoCsvMapper;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class AaoExportHelper {
	
	AaoCsvMapper mapper = new AaoCsvMapper();
	
	public void export(List<AAOKeyword> data, String path) {

		// The suffix check is case-sensitive, so "aao.CSV" becomes "aao.CSV.csv".
		if(!path.endsWith(".csv"))
			path = path.concat(".csv");
		
		try {			
			Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "Cp1252"));
	        StatefulBeanToCsv<AaoCsvEntry> sbc = new StatefulBeanToCsvBuilder<AaoCsvEntry>(writer)
	        								  .withSeparator(';')
	        								  .withOrderedResults(true)
	        								  .withApplyQuotesToAll(false)
	        								  .build();
	        
	        // The message buffer is mutated from inside the lambdas, which cannot reassign a local
	        // variable.
	        StringBuffer errors = new StringBuffer();
	        
	        data.forEach(keyword -> {
	        	// The array index is shifted by one: units[0] is written with priority 1 and
	        	// units[2] with priority 3.
	        	for(int i = 1; i <= keyword.getUnits().length; i++) {
	        		// An effectively final copy of i is needed so the inner lambda can capture it.
	        		int prio = i;
	        		keyword.getUnits()[i-1].forEach(unit -> {
	        			try {
							sbc.write(mapper.map(keyword, unit, prio));
						} catch (CsvDataTypeMismatchException | CsvRequiredFieldEmptyException e1) {
							errors.append(e1.getLocalizedMessage() + "\n");
						}
	        		});
	        	}
	        });
	        
	        writer.close();
	        
			// Rows that failed are skipped while the rest are still written, and all the collected
			// messages are shown in one blocking dialog.
			if(errors.length() != 0) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", NLS.bind(Messages.AaoExportHelper_CouldNotExportCSV, errors.toString())), StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK);
			}
			
		} catch (IOException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getMessage()), StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK);
		}
		
	}
}
