/*
 * Imports AAO keywords from a CSV file in two steps. loadFromPath parses the semicolon-separated
 * Cp1252 file into AaoCsvEntry objects kept in inputData, and isReady reports whether any entries
 * were parsed. importData then rebuilds the controller's keyword list from those entries, merging
 * rows for the same keyword, attaching each unit at the row's priority, and saving the result.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.helper.csv.AaoCsvEntry;
import de.jaldavo.monitor.view.status.controller.helper.mapper.AaoCsvMapper;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class AaoImportHelper {
	
	private List<AaoCsvEntry> inputData = new ArrayList<>();
	private AaoCsvMapper mapper = new AaoCsvMapper();

	public List<AaoCsvEntry> loadFromPath(String path) throws IOException {
        // Columns are bound by header name, so their order in the file does not matter.
        HeaderColumnNameMappingStrategy<AaoCsvEntry> ms = new HeaderColumnNameMappingStrategy<>();
        ms.setType(AaoCsvEntry.class);
        
		Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "Cp1252"));
		CsvToBean<AaoCsvEntry> cb = new CsvToBeanBuilder<AaoCsvEntry>(reader)
										.withType(AaoCsvEntry.class)
										.withSeparator(';')
										.withMappingStrategy(ms)
										.build();
		// Replaces any previously loaded entries; importData works on whatever this last call
		// parsed.
		inputData = cb.parse();
		reader.close();
		
		return inputData;
	}

	public boolean importData() {

		StatusController con = StatusController.getInstance();
		AaoController controller = AaoController.getInstance();
		List<AAOKeyword> lst = controller.getAAOKeywords();
		// The keyword list obtained from the controller is cleared and rebuilt; setAAO then hands
		// it back.
		lst.clear();
		
		inputData.forEach(csvEntry -> {
			AAOKeyword keyword = mapper.map(csvEntry);
			// Relies on AAOKeyword.equals: a later row for the same keyword reuses the instance
			// already in the list, so units from several rows accumulate on one keyword.
			if(!lst.contains(keyword)) {
				lst.add(keyword);
			} else {
				AAOKeyword tmp = keyword;
				keyword = lst.stream().filter(key -> key.equals(tmp)).findFirst().get();
			}
			
			String code = csvEntry.getCode();
			int priority = csvEntry.getPriority();
			
			// A row with priority 0 still creates its keyword, which was added above, but attaches
			// no unit.
			if(priority == 0)
				return;
			
			// Priorities outside 1..5 are logged and the row contributes only its keyword.
			if(priority < 1 || priority > 5 ) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.Messages.ImportWizardPriority_InvalidValuePrio));
				return;
			}
			
			// The first status unit whose address equals the code exactly is used; the code is not
			// split on ';'.
			Optional<StatusUnit> foundUnit = con.getListOfStatusUnits().stream().filter(unit -> unit.getAddress().equals(code)).findFirst();
			if(foundUnit.isPresent()) {
				keyword.addUnit(foundUnit.get(), priority);
			} else {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.Messages.AaoImportHelper_CouldNotFindVehicleCode, code)));
			}
			
		});
		
		controller.setAAO(lst);
		// Persists the rebuilt list through the controller right after the import.
		controller.save();
		
		return false;
	}
	
	public boolean isReady() {
		// True once loadFromPath has parsed at least one entry.
		return !inputData.isEmpty();
	}

}
