/*
 * Groups the option sets for system parameters as nested enums, pairing each constant with display
 * text. Most store a string resource id and resolve it through ApplicationContext on every
 * toString call, so the text comes from the resources available at call time. Two of them resolve
 * their strings once, in the constant initializers, and TemaTipo uses fixed names plus a style
 * resource. Because toString returns the label, any code that prints a constant gets that label
 * rather than the constant's name.
 */
package melbeTec.model.geral;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ApplicationContext;

public class ParametrosTipos
{
	/**
	 * Sim is declared first, so its ordinal is 0 and Nao's is 1. PermiteMeiaCaixaTipo uses the
	 * same order, while ControlaUsuarioTipo and AprovacaoClientesTipo put the no option first.
	 */
	public enum SimNao
	{
		Sim(R.string.sim),
		Nao(R.string.nao);
		
		/**
		 * Holds a string resource id, not text; toString looks it up each time, so
		 * ApplicationContext.get() must return a context whenever a constant is printed.
		 */
		private int mValue;
		
		SimNao(int pValue)
		{
			mValue = pValue; 
		}
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
	}
	
	public enum PrecoCustoVendaTipo
	{
		TODOS(R.string.exibir_todos_preco_venda_custo),
		PRECO_PADRAO_NAO_EXIBIR_CUSTO(R.string.exibir_tabela_padrao_nao_exibir_custo);
		
		private int mValue;
		
		PrecoCustoVendaTipo(int pValue)
		{
			 mValue = pValue; 
		}
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
	}
	
	/**
	 * Nenhum is ordinal 0, the first of four options that end with DescontoAutomatico at 3.
	 */
	public enum VendaDescontoTipo
	{
		Nenhum(R.string.nenhum),
		ClienteSempre(R.string.por_cliente),
		ClienteQuandoZero(R.string.por_cliente_sem_desconto),
		DescontoAutomatico(R.string.por_desconto_automatico);
		
		private int mValue;
		
		VendaDescontoTipo(int pValue)
		{
			mValue = pValue;  
		}
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
	}
	
	/**
	 * Twenty constants, each with an ordinal equal to its position from 0, so LeveXPagueY is 0 and
	 * MultiProduto_DescontoXAcimaDeYProdutosECommerce is 19.
	 */
	public enum PedidoDescontoTipo
	{
		LeveXPagueY(R.string.desconto_tipo_leve_x_pague_y),
		AcimaXDescontoY(R.string.desconto_tipo_acima_x_desconto_y),
		AcimaXtrocaTabela(R.string.desconto_tipo_acima_x_troca_tabela),
		PercentualDescontoEcommerce(R.string.desconto_tipo_percentual_desconto_ecommerce),
        PercentualDesconto(R.string.desconto_tipo_percentual_desconto),
        VariedadeProdutosXTrocaTabela(R.string.desconto_tipo_variedade_produtos_x_troca_tabela),
        XQtdProdutosTrocaTabela(R.string.desconto_tipo_x_qtd_produtos_troca_tabela),
        ValorDesconto(R.string.desconto_tipo_valor_desconto),
        XValorTrocaTabela(R.string.desconto_tipo_x_valor_troca_tabela),
        PercentualDescontoPorTabela(R.string.desconto_tipo_percentual_desconto_por_tabela),
        LeveXpagueYPorGrade(R.string.desconto_tipo_leve_x_pague_y_por_grade),
        CompreXGanheYEcommerce(R.string.desconto_tipo_compre_x_ganhe_y_ecommerce),
		MultiProduto_LeveXPagueY(R.string.desconto_tipo_multi_produto_leve_x_pague_y),
		MultiProduto_PrecoFixo(R.string.desconto_tipo_multi_produto_preco_fixo),
		MultiProduto_PresenteAdicional(R.string.desconto_tipo_multi_produto_presente_adicional),
		MultiProduto_DescontoAdicional(R.string.desconto_tipo_multi_produto_desconto_adicional),
		MultiProduto_DescontoVariavel(R.string.desconto_tipo_multi_produto_desconto_variavel),
		MultiProduto_DescontoFixo(R.string.desconto_tipo_multi_produto_desconto_fixo),
		MultiProduto_DescontoXAcimaDeYProdutos(R.string.desconto_tipo_multiproduto_desconto_x_acima_de_y_produtos),
		MultiProduto_DescontoXAcimaDeYProdutosECommerce(R.string.desconto_tipo_multiproduto_desconto_x_acima_de_y_produtos_ecommerce);
		 
		private int mValue;
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
		
		/**
		 * Declared after toString but still the only constructor; each constant passes its
		 * resource id here.
		 */
		PedidoDescontoTipo(int pValue) 
		{
			mValue = pValue;
		}
	}
	
	/**
	 * SIM_SEM_VALIDACAO adds a third state after NAO and SIM, at ordinal 2.
	 */
	public enum ControlaUsuarioTipo 
	{
		NAO(R.string.nao),
		SIM(R.string.sim),
		SIM_SEM_VALIDACAO(R.string.sim_sem_validacao);
		
		private int mValue;
		
		ControlaUsuarioTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}
	
	/**
	 * Tipos para exibição de itens na tela de pedidos de vendas
	 */
	public enum ModeloItensDigitacaoTipo
	{
		
		DIGITACAO_MOD1(R.string.modelo_1),
		DIGITACAO_MOD2(R.string.modelo_2);
		/**
		 * Package-private, unlike mValue in most enums here (as is mGrupoVendaTipo below), so code
		 * in melbeTec.model.geral can read the raw resource id.
		 */
		int mValue;
		 
		ModeloItensDigitacaoTipo(int pDescricao)
		{
			this.mValue = pDescricao;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue); 
		}
	};

	/**
	 * Tipos de visualização de vendas do vendedor. 
	 */
	public enum VisualizacaoVendasVendedorTipo
	{
		/**
		 * These constants resolve their text through ApplicationContext while the enum class is
		 * being initialized. A context must therefore exist before this type is first used, and
		 * the labels stay fixed afterwards even if resources change.
		 */
		SEM_CONTROLE(ApplicationContext.get().getString(R.string.enum_visualizacao_venda_vendedor_tipo_sem_controle)),
		VENDEDOR(ApplicationContext.get().getString(R.string.enum_visualizacao_venda_vendedor_tipo_vendedor)),
		CLIENTE_VENDEDOR(ApplicationContext.get().getString(R.string.enum_visualizacao_venda_vendedor_tipo_cliente_vendedor)),
		CLIENTE_GRUPO_VENDAS(ApplicationContext.get().getString(R.string.enum_visualizacao_venda_vendedor_tipo_cliente_grupo_vendas));
		
		/**
		 * Holds the resolved text, not a resource id, which is why toString returns it directly.
		 */
		String mVisualizacaoVendasVendedorTipo;
		 VisualizacaoVendasVendedorTipo(String  pValue)
		{
			mVisualizacaoVendasVendedorTipo = pValue;  
		}
		
		@Override
		public String toString()
		{
			return mVisualizacaoVendasVendedorTipo; 
		}
	};
	
	/**
	 * Tipos de visualização de vendedores. 
	 */
	public enum VisualizacaoVendedorTipo
	{
		/**
		 * Same eager lookup as VisualizacaoVendasVendedorTipo: the text is read once, when the
		 * class initializes.
		 */
		SEM_CONTROLE(ApplicationContext.get().getString(R.string.enum_visualizacao_vendedor_tipo_sem_controle)),
		VENDEDOR(ApplicationContext.get().getString(R.string.enum_visualizacao_vendedor_tipo_vendedor)),
		GRUPO_VENDAS(ApplicationContext.get().getString(R.string.enum_visualizacao_vendedor_tipo_grupo_venda));  
		
		String mVisualizacaoVendedor;
		  
		VisualizacaoVendedorTipo(String  pValue)
		{
			mVisualizacaoVendedor = pValue; 	
		}
		
		@Override
		public String toString()
		{
			return mVisualizacaoVendedor; 
		}
	};
	
	/**
	 * Tipos de grupo de vendas. 
	 */
	public enum GrupoVendaTipo
	{
		/**
		 * Same constant order as GrupoVendasItem.ItemGrupoVendaTipo, with CLIENTE at 0 and
		 * VENDEDOR at 1.
		 */
		CLIENTE(R.string.Cliente),
		VENDEDOR(R.string.Vendedor);
		 
		int mGrupoVendaTipo;
		

        GrupoVendaTipo(int pValue)
		{
			mGrupoVendaTipo = pValue;  
		} 
	
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mGrupoVendaTipo);
		} 
	}
	
	public enum PermiteMeiaCaixaTipo 
	{
		SIM(R.string.sim),
		NAO(R.string.nao);
		
		private int mValue;
		
		PermiteMeiaCaixaTipo(int pValue)
		{
			mValue = pValue; 
		}
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
	}
	
	public enum AprovacaoClientesTipo 
	{
		NAO(R.string.nao),
		SIM(R.string.sim);
		
		private int mValue;
		
		AprovacaoClientesTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}
	
	public enum OrigemDadosTipo 
	{
		PARAMETROS(R.string.Parametros),
		CLIENTES_PARAMETROS(R.string.clientes_parametros);
		
		private int mValue;
		
		OrigemDadosTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}
	
	/**
	 * Ordinals run NAO_VALIDA 0, SOMENTE_CALCULA 1, AVISA 2, BLOQUEIA 3.
	 */
	public enum CalculoEstoqueVendaTipo 
	{
		NAO_VALIDA(R.string.nao_valida),
		SOMENTE_CALCULA(R.string.somente_calcula),
		AVISA(R.string.avisa),
		BLOQUEIA(R.string.bloqueia);
		
		private int mValue;
		
		CalculoEstoqueVendaTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}
	
	/**
	 * Five constants, from CODIGO_BARRA at ordinal 0 through REFERENCIA_CODIGO_BARRA at 4.
	 */
	public enum ProdutoCodigoTipo
	{
		CODIGO_BARRA(R.string.CodigoDeBarras),
		REFERENCIA(R.string.Referencia),
		ID(R.string.id),
		CODIGO_BARRA_REFERENCIA(R.string.codigo_barras_referencia),
		REFERENCIA_CODIGO_BARRA(R.string.referencia_codigo_barras);
		
		private int mValue;
		
		ProdutoCodigoTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}	
	
	public enum DispositivoTipo 
	{
		TABLET_CELULAR(R.string.tablet_celular),
		COLETOR(R.string.coletor);
		
		private int mValue;
		
		DispositivoTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}	
	 
	public enum UsuarioVendedorTipo 
	{
		CLIENTES_PARAMETROS(R.string.padrao_clientes_parametros),
		USUARIO(R.string.padrao_usuario);
		
		private int mValue;
		
		UsuarioVendedorTipo(int pValue)
		{
			mValue = pValue;
		}
		
		@Override
		public String toString()
		{
			return ApplicationContext.get().getString(mValue);
	    }
	}	
	
	/**
	 * Unlike the other enums here, the display name is a literal string that toString returns
	 * unchanged, so it does not go through string resources; the style resource is exposed
	 * separately through getResId.
	 */
	public enum TemaTipo
	{
		/**
		 * Each constant pairs its shown name with an R.style id; FUTURA_DEEP and FUTURA_GREEN
		 * point at styles whose names differ from the constant names.
		 */
		FUTURA_BLUE("Ocean Blue", R.style.FuturaBlue),
		FUTURA_LIGHT("Silver Claw", R.style.FuturaLight),
		FUTURA_DARK("Gray Storm", R.style.FuturaDark),
		FUTURA_RED("Red Velvet", R.style.FuturaRed),
		FUTURA_TEAL("Palm Tree", R.style.FuturaTeal),
		FUTURA_INDIGO("Neo Classic", R.style.FuturaIndigo),
		FUTURA_DEEP("Dragon Egg", R.style.FuturaAcai),
        FUTURA_GREEN("Snake Eyes", R.style.FuturaKiwi);

        private int mResId;
        private String mValue;
		
		TemaTipo(String pValue, int pResId)
		{
			mValue = pValue;
            mResId = pResId;
		}
		
		@Override
		public String toString()
		{
			return mValue;
	    }

        /**
         * Returns the style resource id for this theme, a value of the kind Android's setTheme
         * accepts.
         */
        public int getResId()
        {
            return mResId;
        }
	}
	
	/**
	 * NAO is last here, at ordinal 3, while in ControlaUsuarioTipo NAO is first, at 0, so
	 * similarly named constants have different ordinals in different enums.
	 */
	public enum DescontoTipo
	{
		SIM_VENDEDOR(R.string.sim_pelo_vendedor),
		SIM_PRODUTO(R.string.sim_pelo_produto),
		SIM_MENOR(R.string.sim_pelo_menor),
		NAO(R.string.nao);
		
		private int mValue;
		
		DescontoTipo(int pValue)
		{
			mValue = pValue; 
		}
		
		@Override
		public String toString()
		{
	        return ApplicationContext.get().getString(mValue);
	    }
	}
	
}
