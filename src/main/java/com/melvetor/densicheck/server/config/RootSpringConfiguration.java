/*
 * Declares the server's Spring beans and wires two dispatch chains. USB reports go to a
 * ReceiverProcessor holding the McFarland, status and calibration-check processors. Workstation
 * JSON messages go to a WorkStationProcessor holding the control, set-range, heartbeat,
 * prepare-for-update and base-configuration processors. Settings come from config.properties and
 * version.properties on the classpath. When the mode property is "testing", fake and mockery beans
 * are added, and the fake device manager and USB receiver take precedence over the real ones.
 */
package com.melvetor.densicheck.server.config;

import com.melvetor.densicheck.server.DensiCheckBridgeSocket;
import com.melvetor.densicheck.server.DeviceCache;
import com.melvetor.densicheck.server.DeviceManagerImpl;
import com.melvetor.densicheck.server.EnvironmentVariableGetter;
import com.melvetor.densicheck.server.ExecutorFactory;
import com.melvetor.densicheck.server.FirmwareFileWriter;
import com.melvetor.densicheck.server.FirmwareUpdater;
import com.melvetor.densicheck.server.HidDeviceProvider;
import com.melvetor.densicheck.server.LoggableInjector;
import com.melvetor.densicheck.server.ReceiverCalibrationCheckListenerImpl;
import com.melvetor.densicheck.server.ReceiverCalibrationCheckProcessor;
import com.melvetor.densicheck.server.ReceiverMcFarlandProcessor;
import com.melvetor.densicheck.server.ReceiverMcFarlandProcessorListenerImpl;
import com.melvetor.densicheck.server.ReceiverProcessorImpl;
import com.melvetor.densicheck.server.ReceiverStatusProcessor;
import com.melvetor.densicheck.server.ReceiverStatusProcessorListenerImpl;
import com.melvetor.densicheck.server.RuntimeFactory;
import com.melvetor.densicheck.server.ScheduledExecutorServiceFactory;
import com.melvetor.densicheck.server.SessionManager;
import com.melvetor.densicheck.server.StreamGobbler;
import com.melvetor.densicheck.server.UsbPacketFactory;
import com.melvetor.densicheck.server.UsbReceiverImpl;
import com.melvetor.densicheck.server.UsbSenderImpl;
import com.melvetor.densicheck.server.WorkStationBaseConfigurationMessageProcessor;
import com.melvetor.densicheck.server.WorkStationControlMessageProcessor;
import com.melvetor.densicheck.server.WorkStationErrorProcessor;
import com.melvetor.densicheck.server.WorkStationHeartbeatMessageProcessor;
import com.melvetor.densicheck.server.WorkStationPrepareForUpdateMessageProcessor;
import com.melvetor.densicheck.server.WorkStationProcessorImpl;
import com.melvetor.densicheck.server.WorkStationSetRangeMessageProcessor;
import com.melvetor.densicheck.server.fake.FakeDeviceManager;
import com.melvetor.densicheck.server.fake.FakeUsbReceiverImpl;
import com.melvetor.densicheck.server.fake.MockeryCalibrationCheckMessageProcessor;
import com.melvetor.densicheck.server.fake.MockeryMcFarlandMessageProcessor;
import com.melvetor.densicheck.server.fake.MockerySocket;
import com.melvetor.densicheck.server.fake.MockeryStatusMessageProcessor;
import com.melvetor.densicheck.server.interfaces.DeviceManager;
import com.melvetor.densicheck.server.interfaces.ReceiverCalibrationCheckListener;
import com.melvetor.densicheck.server.interfaces.ReceiverMcFarlandProcessorListener;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;
import com.melvetor.densicheck.server.interfaces.ReceiverStatusProcessorListener;
import com.melvetor.densicheck.server.interfaces.UsbSender;
import com.melvetor.densicheck.server.interfaces.WorkStationProcessor;

import java.util.logging.FileHandler;

import org.springframework.boot.autoconfigure.web.MultipartProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

import purejavahidapi.InputReportListener;

@Configuration
@PropertySources({@PropertySource("classpath:config.properties"), @PropertySource("classpath:version.properties")})
public class RootSpringConfiguration {

    @Bean
    public CustomConfigurator customSpringConfigurator() {
        // Registered as a bean so that Spring calls setApplicationContext on it, which fills the
        // static context that endpoint lookups depend on.
        return new CustomConfigurator();
    }

    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        // Declared static so Spring can create this post-processor before the configuration class
        // itself, which lets placeholders from the two property files resolve in other beans.
        return new PropertySourcesPlaceholderConfigurer();
    }


    @Bean
	public FileHandler fileHandler() {
		try {
			// The no-argument FileHandler takes its file pattern and limits from LogManager
			// properties or their defaults. If opening the file fails, the stack trace is printed
			// and the method returns null.
			return new FileHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    @Bean
	public LoggableInjector loggableInjector() {
		return new LoggableInjector();
	}

	@Bean
	@Scope("prototype")
	public SessionManager sessionManager() {
		// Prototype scope gives each injection point or lookup its own SessionManager rather than
		// one shared instance.
		return new SessionManager();
	}

    @Bean
	public DeviceManager deviceManager() {
		return new DeviceManagerImpl();
	}

	// In testing mode the fake device is injected in place of the real device manager.
	@Bean
	@Primary
	@Conditional(TestingCondition.class)
	public DeviceManager fakeDeviceManager() {
		// The real DeviceManagerImpl bean is still created in testing mode; @Primary only decides
		// which of the two a by-type DeviceManager injection receives.
		return new FakeDeviceManager();
	}

    @Bean
	public DensiCheckBridgeSocket densiCheckBridgeSocket() {
		return new DensiCheckBridgeSocket();
	}

	@Bean
	@Conditional(TestingCondition.class)
	public MockerySocket mockerySocket() {
		return new MockerySocket();
	}

    @Bean
	public ServerEndpointExporter endpointExporter() {
		// ServerEndpointExporter registers beans that carry the @ServerEndpoint annotation with
		// the websocket container.
		return new ServerEndpointExporter();
	}

    @Bean
	public ReceiverStatusProcessor receiverStatusProcessor() {
		return new ReceiverStatusProcessor();
	}

    @Bean
	public ReceiverMcFarlandProcessor receiverMcFarlandProcessor() {
		return new ReceiverMcFarlandProcessor();
	}
    
    @Bean
	public ReceiverCalibrationCheckProcessor receiverCalibrationCheckProcessor() {
		return new ReceiverCalibrationCheckProcessor();
	}

    @Bean
	public ReceiverProcessor receiverProcessor() {
		ReceiverProcessor receiverProcessor = new ReceiverProcessorImpl();

		// This class is a @Configuration, so these calls return the singleton beans declared above
		// rather than new objects. The processors registered here are therefore the same instances
		// that get injected anywhere else.
		receiverProcessor.addProcessor(receiverMcFarlandProcessor());
		receiverProcessor.addProcessor(receiverStatusProcessor());
        receiverProcessor.addProcessor(receiverCalibrationCheckProcessor());
		
        return receiverProcessor;
	}

	@Bean
	public ScheduledExecutorServiceFactory scheduledExecutorServiceFactory() {
		return new ScheduledExecutorServiceFactory();
	}

	@Bean
	public UsbPacketFactory usbPacketFactory() {
		return new UsbPacketFactory();
	}

    @Bean
	public InputReportListener inputReportListener() {
		return new UsbReceiverImpl();
	}

	// In testing mode the fake device is injected in place of the real receiver.
	@Bean
	@Primary
	@Conditional(TestingCondition.class)
	public InputReportListener fakeUsbReceiverImpl() {
		// This follows the same pairing as the device manager: both receivers exist in testing
		// mode, and @Primary picks the fake one for InputReportListener injection.
		return new FakeUsbReceiverImpl();
	}

    @Bean
	UsbSender usbSender() {
		return new UsbSenderImpl();
	}

	@Bean
	public ReceiverMcFarlandProcessorListener receiverMcFarlandProcessorListener() {
		return new ReceiverMcFarlandProcessorListenerImpl();
	}

	@Bean
	public ReceiverStatusProcessorListener receiverStatusProcessorListener() {
		return new ReceiverStatusProcessorListenerImpl();
	}

	@Bean
	public ReceiverCalibrationCheckListener receiverCalibrationCheckListener() {
		return new ReceiverCalibrationCheckListenerImpl();
	}

    @Bean
	WorkStationControlMessageProcessor workStationControlMessageProcessor() {
		return new WorkStationControlMessageProcessor();
	}

    @Bean
	WorkStationHeartbeatMessageProcessor workStationHeartbeatMessageProcessor() {
		return new WorkStationHeartbeatMessageProcessor();
	}


    @Bean
	WorkStationSetRangeMessageProcessor workStationSetRangeMessageProcessor() {
		return new WorkStationSetRangeMessageProcessor();
	}

    @Bean
	WorkStationPrepareForUpdateMessageProcessor workStationPrepareForUpdateMessageProcessor() {
		return new WorkStationPrepareForUpdateMessageProcessor();
	}
    
    @Bean
	WorkStationBaseConfigurationMessageProcessor workStationBaseConfigurationMessageProcessor() {
    	return new WorkStationBaseConfigurationMessageProcessor();
	}
    
    @Bean
    HidDeviceProvider hidDeviceProvider() {
    	return new HidDeviceProvider();
    }

    @Bean
    DeviceCache deviceCache() {
    	return new DeviceCache();
    }
    
    @Bean
	FirmwareFileWriter firmwareFileWriter() {
		return new FirmwareFileWriter();
	}
    
    @Bean
	FirmwareUpdater firmwareUpdater() {
		return new FirmwareUpdater();
	}
    
    @Bean
    RuntimeFactory runtimeFactory() {
    	return new RuntimeFactory();
    }
    
    @Bean
    EnvironmentVariableGetter environmentVariableGetter() {
    	return new EnvironmentVariableGetter();
    }
    
    @Bean
    StreamGobbler streamGobbler() {
    	return new StreamGobbler();
    }
    
    @Bean
    ExecutorFactory executorFactory() {
    	return new ExecutorFactory();
    }

	@Bean
	MultipartProperties multipartProperties() {
		MultipartProperties multipartProperties = new MultipartProperties();
		// Caps a single uploaded file and a whole multipart request at the same 100MB, so one file
		// may use the full request size.
		multipartProperties.setMaxFileSize("100MB");
		multipartProperties.setMaxRequestSize("100MB");
		return multipartProperties;
	}

	@Bean
	@Conditional(TestingCondition.class)
	MockeryMcFarlandMessageProcessor mockeryMcFarlandMessageProcessor() {
		// The three mockery message processors exist only in testing mode and are wired into
		// mockeryProcessor below.
		return new MockeryMcFarlandMessageProcessor();
	}

	@Bean
	@Conditional(TestingCondition.class)
	MockeryStatusMessageProcessor mockeryStatusMessageProcessor() {
		return new MockeryStatusMessageProcessor();
	}
	
	@Bean
	@Conditional(TestingCondition.class)
	MockeryCalibrationCheckMessageProcessor mockeryCalibrationCheckMessageProcessor() {
		return new MockeryCalibrationCheckMessageProcessor();
	}


	@Bean
	public WorkStationProcessor workStationProcessor()
	{
		// WorkStationProcessorImpl calls its processors in the order they are added, so this order
		// decides the sequence in which each workstation message is offered to them. As with the
		// receiver chain, these calls return the singleton beans.
		WorkStationProcessor workStationProcessor = new WorkStationProcessorImpl();
		workStationProcessor.addMessageProcessor(workStationControlMessageProcessor());
		workStationProcessor.addMessageProcessor(workStationSetRangeMessageProcessor());
		workStationProcessor.addMessageProcessor(workStationHeartbeatMessageProcessor());
		workStationProcessor.addMessageProcessor(workStationPrepareForUpdateMessageProcessor());
		workStationProcessor.addMessageProcessor(workStationBaseConfigurationMessageProcessor());
		return workStationProcessor;
	}

	@Bean
	public WorkStationErrorProcessor workStationErrorProcessor() {
		// Supplies the error processor to which WorkStationSetRangeMessageProcessor reports its
		// failures.
		return new WorkStationErrorProcessor();
	}

	@Bean
	@Conditional(TestingCondition.class)
	public WorkStationProcessor mockeryProcessor()
	{
		// This is a separate WorkStationProcessorImpl instance, so messages fed to it reach only
		// the three mockery processors and never the real workstation processors.
		WorkStationProcessor mockeryProcessor = new WorkStationProcessorImpl();
		mockeryProcessor.addMessageProcessor(mockeryMcFarlandMessageProcessor());
		mockeryProcessor.addMessageProcessor(mockeryStatusMessageProcessor());
		mockeryProcessor.addMessageProcessor(mockeryCalibrationCheckMessageProcessor());
		return mockeryProcessor;
	}
}
