/*
 * Builds an SWT panel that shows either the current weather or a weather warning for one place,
 * and switches between the two. The constructor picks a provider logo from a preference, then
 * createControl lays out a header and a vertical sash footer that holds a weather panel and a
 * warning panel. The header has the icon on its left half, with the location and temperature (or
 * warning period) on its right. showWeather and showWeatherWarning fill the shared labels, give
 * the whole footer to one panel, resize the header and remember the data they showed.
 * clearWeatherWarning and switchBetweenWarningAndWeather redisplay that stored data.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.data.WeatherException;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;
import de.jaldavo.monitor.view.weather.data.WeatherWindCodes;
import de.jaldavo.monitor.view.weather.enums.EWarningType;
import de.jaldavo.monitor.view.weather.views.ColorComposite;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WeatherComposite extends Composite{

  /**
   * Records which footer panel is visible; switchBetweenWarningAndWeather reads it to decide which
   * view to show next.
   */
  private EWeatherCompositeMode mode = EWeatherCompositeMode.WEATHER;
  /**
   * Last weather passed to setWeather or showWeather, kept so the weather view can be restored
   * after a warning.
   */
  private Weather currentWeather;
  private WeatherWarningDWD currentWarning;

  private ExpandableJLabel lblLocation; // Ortsname
  private ExpandableJLabel lblTemperature; //Temperatur
  private ExpandableJLabel lblWind; //Windgeschwindigkeit


  private ExpandableJLabel lblPricipitation; //Regenhöhe, Luftfeuchtigkeit
  private ExpandableJLabel lblForecast; // maximale und minimale Temperatur
  private ExpandableJLabel lblWarning;
  
  private ImageScalingLabel lblIcon; // Wetterbild
  private ColorComposite colorComposite;
  private SashForm sashFooter;
  private Composite compHeader;
  
  private final ImageDescriptor imgLogo;

  public WeatherComposite(Composite parent, int style){
    super(parent,style);
    this.setBackground(parent.getBackground());
    
    // Any value other than the two known sources, including an empty string, falls back to the
    // same logo as worldweatheronline.
    String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.source"); //$NON-NLS-1$
    if(tmp.equals("worldweatheronline")){
      imgLogo = Activator.getImageDescriptor("/icons/logo.png");
    } else if (tmp.equals("openweathermap")){
      imgLogo = Activator.getImageDescriptor("/icons/OWM_logo.png");
    } else {
      imgLogo = Activator.getImageDescriptor("/icons/logo.png");
    }
    
    
    this.createControl();
  }

  private void createControl(){
    FormData fd;
    
    //Main composite
    this.setLayout(new FormLayout());
    
    //Header composite
    compHeader = new Composite(this, SWT.NONE);
    compHeader.setLayout(new FormLayout());
    fd = new FormData();
    fd.top = new FormAttachment(0,0);
    fd.left = new FormAttachment(0,0);
    fd.right = new FormAttachment(100,0);
    // In weather mode the header takes the top 70 percent and the footer gets the rest;
    // showWeatherWarning moves this edge to 60 percent and showWeather moves it back.
    fd.bottom = new FormAttachment(70,0);
    compHeader.setLayoutData(fd);

    //Weather Image
    lblIcon = new ImageScalingLabel(compHeader, SWT.NULL);
    lblIcon.setFile(imgLogo);
    fd = new FormData();
    fd.top = new FormAttachment(0,0);
    fd.left = new FormAttachment(0,0);
    fd.right = new FormAttachment(50,0);
    fd.bottom = new FormAttachment(100,0);
    lblIcon.setLayoutData(fd);

    // Location Name; e.g.: Hamburg
    lblLocation = new ExpandableJLabel(compHeader, SWT.NONE);
    lblLocation.setText(Messages.WeatherComposite_Loading);
    fd = new FormData();
    fd.top = new FormAttachment(0,0);
    // Location sits 10 pixels right of the icon, stops 10 pixels short of the right edge and fills
    // the top 20 percent of the header.
    fd.left = new FormAttachment(lblIcon,10,SWT.RIGHT);
    fd.right = new FormAttachment(100,-10);
    fd.bottom = new FormAttachment(20,0);
    lblLocation.setLayoutData(fd);

    // Temperature; e.g.: -11°C
    lblTemperature = new ExpandableJLabel(compHeader, SWT.MULTI);
    lblTemperature.setText("---"); //$NON-NLS-1$
    lblTemperature.setDelimiter("\\n"); //$NON-NLS-1$
    lblTemperature.setMaxNumberOfWordsPerLine(Integer.MAX_VALUE);
    fd = new FormData();
    // Temperature fills the header below the location label, so it also serves as the two-line
    // start/end display in warning mode.
    fd.top = new FormAttachment(lblLocation, 0, SWT.BOTTOM);
    fd.right = new FormAttachment(100,0);
    fd.left = new FormAttachment(lblIcon,0,SWT.RIGHT);
    fd.bottom = new FormAttachment(100,0);
    lblTemperature.setLayoutData(fd);
    
    //Footer container
    sashFooter = new SashForm(this, SWT.VERTICAL);
    fd = new FormData();
    fd.top = new FormAttachment(compHeader, 0, SWT.BOTTOM);
    fd.left = new FormAttachment(0,0);
    fd.right = new FormAttachment(100,0);
    fd.bottom = new FormAttachment(100,0);
    sashFooter.setLayoutData(fd);

    Composite compFooterWeather = new Composite(sashFooter, SWT.NONE);
    // Three equal-width columns hold wind, precipitation and forecast, in creation order.
    compFooterWeather.setLayout(new GridLayout(3,true));
    
    Composite compFooterWarning = new Composite(sashFooter, SWT.NONE);
    compFooterWarning.setLayout(new GridLayout());
    
    // Infos: Wind
    lblWind = new ExpandableJLabel(compFooterWeather, SWT.MULTI);
    lblWind.setText("---"); //$NON-NLS-1$
    lblWind.setDelimiter("\\n"); //$NON-NLS-1$
    lblWind.setMaxNumberOfWordsPerLine(Integer.MAX_VALUE);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    lblWind.setLayoutData(gd);

    // Infos: Precipitation/humidity
    lblPricipitation = new ExpandableJLabel(compFooterWeather, SWT.MULTI);
    lblPricipitation.setText("---"); //$NON-NLS-1$
    lblPricipitation.setDelimiter("\\n"); //$NON-NLS-1$
    lblPricipitation.setMaxNumberOfWordsPerLine(Integer.MAX_VALUE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    lblPricipitation.setLayoutData(gd);

    // Infos: Forecast
    lblForecast = new ExpandableJLabel(compFooterWeather, SWT.MULTI);
    lblForecast.setText("---"); //$NON-NLS-1$
    lblForecast.setDelimiter("\\n"); //$NON-NLS-1$
    lblForecast.setMaxNumberOfWordsPerLine(Integer.MAX_VALUE);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    lblForecast.setLayoutData(gd);
    
    // Infos: Warning
    lblWarning = new ExpandableJLabel(compFooterWarning, SWT.NULL);
    lblWarning.setText("---"); //$NON-NLS-1$
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    lblWarning.setLayoutData(gd);

    // Infos: Warninglevel as color
    colorComposite = new ColorComposite(compFooterWarning,0);
    gd = new GridData(SWT.FILL, SWT.FILL, true, false);
    colorComposite.setLayoutData(gd);
    
    // Weights 100 and 0 give the footer entirely to the weather panel and hide the warning panel;
    // showWeatherWarning swaps them to 0 and 100.
    sashFooter.setWeights(new int[]{100,0});
  }

  /**
   * Only stores the weather without touching the labels, so it becomes visible later through
   * clearWeatherWarning or switchBetweenWarningAndWeather.
   */
  public void setWeather(Weather weather){
    this.currentWeather = weather;
  }
  
  public void showWeather(Weather weather){
    this.currentWeather = weather;
    this.mode = EWeatherCompositeMode.WEATHER;
    ImageDescriptor imgIcon = null;
    try {
      // The icon path comes from the weather code; if the lookup throws, the error is logged and
      // the provider logo is shown instead, so the icon still changes.
      String path = NLS.bind("/icons/weather/{0}",WeatherWindCodes.getInstance().getImagePathWeather(weather.getCode())); //$NON-NLS-1$
      imgIcon = Activator.getImageDescriptor(path);
    } catch (WeatherException e) {
      Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", e.getLocalizedMessage())); //$NON-NLS-1$
      imgIcon = imgLogo;
    }
    
    lblTemperature.setText(NLS.bind(Messages.WeatherComposite_TempTemplate, weather.getTemperature()));
    lblLocation.setText(weather.getLocation());
    lblWind.setText(NLS.bind(Messages.WeatherComposite_WindTemplate,weather.getWindDirectionAsString(),weather.getWindSpeed()));
    lblPricipitation.setText(NLS.bind(Messages.WeatherComposite_RainTemplate,weather.getPrecipitation(),weather.getHumidity()));
    // The template receives the maximum first and the minimum second.
    lblForecast.setText(NLS.bind(Messages.WeatherComposite_MinMaxTemplate,weather.getTemperatureMax(), weather.getTemperatureMin()));        
    lblIcon.setFile(imgIcon);
    sashFooter.setWeights(new int[]{100,0});
    // The existing FormData is changed in place; the change only takes effect through the layout
    // call below.
    FormData fd = (FormData) compHeader.getLayoutData();
    fd.bottom = new FormAttachment(70,0);
    this.layout();
  }
  

  enum EWeatherCompositeMode{
    WEATHER,WARNING;
  }

  public void showWeatherWarning(WeatherWarningDWD warning){
    this.currentWarning = warning;
    this.mode =EWeatherCompositeMode.WARNING;
    // Unlike showWeather, the returned path is used as is, with no icon folder prefix.
    String weatherImage = WeatherWindCodes.getInstance().getImagePathWeatherWarning(warning.getTypes());
    ImageDescriptor imgIcon = Activator.getImageDescriptor(weatherImage);

    // With no image found the error is logged and the icon keeps whatever it showed before.
    if(imgIcon != null){
      lblIcon.setFile(imgIcon);
    } else {
      Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherComposite_NoImageFound, weatherImage))); //$NON-NLS-1$
    }
        
    lblLocation.setText(warning.getDistrict());
    // Warning start and end go on separate lines of the temperature label.
    lblTemperature.setText(NLS.bind("{0}\n{1}",warning.getStart(),warning.getEnd())); //$NON-NLS-1$
    String types = createTypeString(warning.getTypes());
    // An empty types array yields an empty string, so the warning level name is shown instead.
    if(types.equals("")){ //$NON-NLS-1$
      types = warning.getLevel().getName();
    }
    lblWarning.setText(types);
    colorComposite.setWarningLevel(warning.getLevel());
    
    GridData gd = (GridData) lblWarning.getLayoutData();
    // Resetting the height hint lets the warning label take its preferred height on each new
    // warning.
    gd.heightHint = SWT.DEFAULT;
    sashFooter.setWeights(new int[]{0,100});
    FormData fd = (FormData) compHeader.getLayoutData();
    fd.bottom = new FormAttachment(60,0);
    this.layout();
  }

  /**
   * If no weather was ever stored the warning stays on screen.
   */
  public void clearWeatherWarning(){
    if(currentWeather != null){
      this.showWeather(currentWeather);
    }
  }

  /**
   * The mode flips even when nothing is stored for the new view, so the display stays unchanged
   * while the next call flips the mode back.
   */
  public void switchBetweenWarningAndWeather() {
    if(mode == EWeatherCompositeMode.WARNING){
      mode = EWeatherCompositeMode.WEATHER;
      if(currentWeather != null){
        showWeather(currentWeather);
      }
    } else {
      mode = EWeatherCompositeMode.WARNING;
      if(currentWarning != null){
        showWeatherWarning(currentWarning);
      }
    }
  }

  /**
   * Joins display names with a comma and space, none after the last; for example WIND then SNOW
   * gives the storm text, a separator, then the snow text. Types without their own message fall
   * back to getName.
   */
  private static String createTypeString(EWarningType[] warningTypes) {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < warningTypes.length; i++){
      EWarningType type = warningTypes[i];
      switch(type){
      case WIND:
        buf.append(Messages.WeatherComposite_Storm);
        break;
      case ICE:
        buf.append(Messages.WeatherComposite_Ice);
        break;
      case SNOW:
        buf.append(Messages.WeatherComposite_Snow);
        break;
      default:
        buf.append(warningTypes[i].getName());
      }
      if(i != warningTypes.length -1){
        buf.append(", "); //$NON-NLS-1$
      }
    }

    return buf.toString();
  }
}
